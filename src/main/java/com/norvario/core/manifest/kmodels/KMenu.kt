/*
 * Holds one menu's layout and styling as read from JSON by Moshi, with each @Json name giving the
 * key a property binds to. Every property is nullable, so an absent key comes through as null, and
 * backgroundSlider and items carry nested models.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Flags and counts such as showSearch, numberOfTileColumns and shouldShowLines are kept as raw
 * strings for callers to parse, and digestEid and subtype are named differently from their JSON
 * keys.
 */
data class KMenu(
    @Json(name = "androidBGScaleType") val androidBGScaleType: String?,
    @Json(name = "backgroundHex") val backgroundHex: String?,
    @Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @Json(name = "backgroundImageAlpha") val backgroundImageAlpha: String?,
    @Json(name = "backgroundImageLink") val backgroundImageLink: String?,
    @Json(name = "backgroundSlider") val backgroundSlider: KBackgroundSlider?,
    @Json(name = "cellHex") val cellHex: String?,
    @Json(name = "buttonHex") val buttonHex: String?,
    @Json(name = "digestSecondaryEID") val digestEid: String?,
    @Json(name = "feed") val feed: String?,
    @Json(name = "showSearch") val showSearch: String?,
    @Json(name = "items") val items: List<KFeatureObject>?,
    @Json(name = "lineHex") val lineHex: String?,
    @Json(name = "numberOfTileColumns") val numberOfTileColumns: String?,
    @Json(name = "separatorHex") val separatorHex: String?,
    @Json(name = "shouldShowLines") val shouldShowLines: String?,
    @Json(name = "showIndicator") val showIndicator: String?,
    @Json(name = "textHex") val textHex: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "subType") val subtype: String?,
    @Json(name = "type") val type: String?
)
