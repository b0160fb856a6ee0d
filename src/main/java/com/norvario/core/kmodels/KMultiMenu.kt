/*
 * Groups several KMenu objects with three @Color-tagged controller colours. Every field is
 * nullable, so absent keys read as null.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KMultiMenu(
    @Json(name = "controllerBackgroundHex") @Color val controllerBackgroundHex: Int?,
    @Json(name = "controllerTextHex") @Color val controllerTextHex: Int?,
    @Json(name = "controllerSelectorHex") @Color val controllerSelectorHex: Int?,
    @Json(name = "menus") val menus: List<KMenu>?
)
