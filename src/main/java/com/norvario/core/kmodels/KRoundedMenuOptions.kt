/*
 * Holds three optional rounded-menu settings, all kept as strings, so callers must parse values
 * such as isLarge themselves.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KRoundedMenuOptions(
    @Json(name = "isLarge") val isLarge: String?,
    @Json(name = "showIndicator") val showIndicator: String?,
    @Json(name = "backgroundAlpha") val backgroundAlpha: String?
)
