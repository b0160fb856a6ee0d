/*
 * Holds slider overlay settings read from manifest JSON through Moshi, with each constructor
 * property bound to the JSON key named in its @field:Json annotation. Every value, including
 * percentages, alpha, hex colours, text sizes and the separator flag, is kept as a nullable
 * String. A missing key therefore gives null, and any conversion to numbers, colours or booleans
 * is left to the code that reads these fields.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Property names differ from their JSON keys; for example, percent comes from
 * sliderOverlayPercentOfSlideriOS. Renaming a property leaves parsing unchanged, but editing a
 * name attribute stops values stored under the old key from being read.
 */
data class KSliderOverlay(
        @field:Json(name = "sliderOverlayPercentOfSlideriOS") val percent: String?,
        @field:Json(name = "sliderLargeRightPercentOfSliderHeight") val rightPercent: String?,
        @field:Json(name = "sliderLargeLeftPercentOfSliderHeight") val leftPercent: String?,
        @field:Json(name = "sliderLargeLeftImageURL") val leftImageURL: String?,
        @field:Json(name = "sliderLargeRightImageURL") val rightImageURL: String?,
        @field:Json(name = "sliderOverlayBackgroundAlpha") val backgroundAlpha: String?,
        @field:Json(name = "sliderOverlayBackgroundHex") val backgroundHex: String?,
        @field:Json(name = "sliderOverlayIcon") val icon: String?,
        @field:Json(name = "sliderOverlayTitle") val title: String?,
        @field:Json(name = "sliderOverlaySubtitle") val subtitle: String?,
        @field:Json(name = "sliderOverlayTextAlignment") val textAlignment: String?,
        @field:Json(name = "sliderOverlayPosition") val position: String?,
        @field:Json(name = "sliderTitleTextSize") val titleTextSize: String?,
        @field:Json(name = "sliderSubtitleTextSize") val subtitleTextSize: String?,
        @field:Json(name = "sliderOverlayTitleTextHex") val titleHex: String?,
        @field:Json(name = "sliderOverlaySubtitleTextHex") val subtitleHex: String?,
        @field:Json(name = "useSeparatorLine") val useSeparator: String?,
        @field:Json(name = "separatorLineHex") val separatorHex: String?,
        @field:Json(name = "separatorLineiOSHeight") val separatorHeight: String?,
        @field:Json(name = "sliderLargeCenterPercentOfSliderHeight") val centerPercent: String?,
        @field:Json(name = "sliderLargeCenterImageURL") val centerImageURL: String?
)
