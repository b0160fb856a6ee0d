/*
 * Model holding two non-null strings, read from missingContent and overlayText.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBeta(
        @Json(name = "missingContent")
        val missingContent: String,

        @Json(name = "overlayText")
        val overlayText: String
)
