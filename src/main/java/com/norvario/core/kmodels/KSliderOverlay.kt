/*
 * Describes a slider overlay as read from JSON with Moshi. Each constructor property is bound to a
 * JSON key through @field:Json, so the Kotlin names can differ from the names in the JSON. The
 * class only holds values and has no behaviour beyond what a data class generates.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KSliderOverlay(
        @field:Json(name = "sliderOverlayPercentOfSlideriOS") val percent: String?,
        @field:Json(name = "sliderLargeRightPercentOfSliderHeight") val rightPercent: String?,
        @field:Json(name = "sliderLargeLeftPercentOfSliderHeight") val leftPercent: String?,
        @field:Json(name = "sliderLargeLeftImageURL") val leftImageURL: String?,
        @field:Json(name = "sliderLargeRightImageURL") val rightImageURL: String?,
        @field:Json(name = "sliderOverlayBackgroundAlpha") val backgroundAlpha: String?,
        @field:Json(name = "sliderOverlayBackgroundHex") @Color val backgroundHex: Int?,
        @field:Json(name = "sliderOverlayIcon") val icon: String?,
        @field:Json(name = "sliderOverlayTitle") val title: String?,
        @field:Json(name = "sliderOverlaySubtitle") val subtitle: String?,
        @field:Json(name = "sliderOverlayTextAlignment") val textAlignment: String?,
        @field:Json(name = "sliderOverlayPosition") val position: String?,
        @field:Json(name = "sliderTitleTextSize") val titleTextSize: String?,
        @field:Json(name = "sliderSubtitleTextSize") val subtitleTextSize: String?,
        @field:Json(name = "sliderOverlayTitleTextHex") @Color val titleHex: Int?,
        @field:Json(name = "sliderOverlaySubtitleTextHex") @Color val subtitleHex: Int?,
        @field:Json(name = "useSeparatorLine") val useSeparator: String?,
        @field:Json(name = "separatorLineHex") @Color val separatorHex: Int?,
        @field:Json(name = "separatorLineiOSHeight") val separatorHeight: String?,
        @field:Json(name = "sliderLargeCenterPercentOfSliderHeight") val centerPercent: String?,
        @field:Json(name = "sliderLargeCenterImageURL") val centerImageURL: String?
)
