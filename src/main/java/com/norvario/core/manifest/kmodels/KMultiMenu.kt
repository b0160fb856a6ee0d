/*
 * Groups several KMenu entries with the colours of the controller that switches between them, and
 * every field may be null.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KMultiMenu(
    @Json(name = "controllerBackgroundHex") val controllerBackgroundHex: String?,
    @Json(name = "controllerTextHex") val controllerTextHex: String?,
    @Json(name = "controllerSelectorHex") val controllerSelectorHex: String?,
    @Json(name = "menus") val menus: List<KMenu>?
)
