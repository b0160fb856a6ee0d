/*
 * Holds rounded menu options from JSON, where both flags and the alpha stay nullable strings for
 * callers to parse.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KRoundedMenuOptions(
    @Json(name = "isLarge") val isLarge: String?,
    @Json(name = "showIndicator") val showIndicator: String?,
    @Json(name = "backgroundAlpha") val backgroundAlpha: String?
)
