/*
 * Holds a slider's manifest settings as decoded by Moshi, mapping JSON keys such as sliderLink to
 * shorter property names; every value is nullable, and flags, delays and ratios stay strings for
 * callers to parse.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KSlider(
    @field:Json(name = "asButton") val asButton: KFeatureObject?,
    @field:Json(name = "delay") val delay: String?,
    @field:Json(name = "separatorLineHex") val separatorLineHex: String?,
    @field:Json(name = "sliderLink") val link: String?,
    @field:Json(name = "sliderRatio") val ratio: String?,
    @field:Json(name = "sliderShowsSettings") val showsSettings: String?,
    @field:Json(name = "sliderShowSettingsHex") val settingsHex: String?,
    @field:Json(name = "sliderShowsSettingsTextAndIcon") val showsSettingsTextAndIcon: String?,
    @field:Json(name = "sliderShowsSettingsPosition") val settingsPosition: String?,
    @field:Json(name = "withButtons") val buttons: KSliderButtons?,
    @field:Json(name = "overlay") val overlay: KSliderOverlay?,
    @field:Json(name = "withHeaderOrFooter") val headerFooter: KSliderOverlay?
)
