/*
 * Moshi model holding two non-nullable strings, missingContent and overlayText.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBeta(
    @field:Json(name = "missingContent") val missingContent: String,
    @field:Json(name = "overlayText") val overlayText: String
)
