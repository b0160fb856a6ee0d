/*
 * Holds one menu as Moshi reads it from JSON: colours, background settings, layout switches and
 * its list of feature items. Every property is nullable, so an absent key gives null instead of a
 * parse error.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KMenu (
    @Json(name = "androidBGScaleType") val androidBGScaleType: String?,
    @Json(name = "backgroundHex") @Color val backgroundHex: Int?,
    @Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @Json(name = "backgroundImageAlpha") val backgroundImageAlpha: String?,
    @Json(name = "backgroundImageLink") val backgroundImageLink: String?,
    @Json(name = "backgroundSlider") val backgroundSlider: KBackgroundSlider?,
    @Json(name = "cellHex") @Color val cellHex: Int?,
    @Json(name = "buttonHex") @Color val buttonHex: Int?,
    @Json(name = "digestSecondaryEID") val digestEid: String?,
    @Json(name = "feed") val feed: String?,
    @Json(name = "showSearch") val showSearch: String?,
    @Json(name = "items") val items: List<KFeatureObject>?,
    @Json(name = "lineHex") @Color val lineHex: Int?,
    @Json(name = "numberOfTileColumns") val numberOfTileColumns: String?,
    @Json(name = "separatorHex") @Color val separatorHex: Int?,
    @Json(name = "shouldShowLines") val shouldShowLines: String?,
    @Json(name = "showIndicator") val showIndicator: String?,
    @Json(name = "textHex") @Color val textHex: Int?,
    @Json(name = "title") val title: String?,
    @Json(name = "subType") val subtype: String?,
    @Json(name = "type") val type: String?
)
