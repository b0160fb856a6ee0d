/*
 * Holds a slider's settings as Moshi reads them from JSON. Each @Json name fixes the wire key, so
 * a Kotlin property such as link or ratio can differ from its key.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Every field is nullable, so an absent key yields null. Only settingsHex is an Int among the
 * scalars, and overlay and headerFooter share one type.
 */
data class KSlider(
    @Json(name = "asButton") val asButton: KFeatureObject?,
    @Json(name = "delay") val delay: String?,
    @Json(name = "separatorLineHex") val separatorLineHex: String?,
    @Json(name = "sliderLink") val link: String?,
    @Json(name = "sliderRatio") val ratio: String?,
    @Json(name = "sliderShowsSettings") val showsSettings: String?,
    @Json(name = "sliderShowSettingsHex") val settingsHex: Int?,
    @Json(name = "sliderShowsSettingsTextAndIcon") val showsSettingsTextAndIcon: String?,
    @Json(name = "sliderShowsSettingsPosition") val settingsPosition: String?,
    @Json(name = "withButtons") val buttons: KSliderButtons?,
    @Json(name = "overlay") val overlay: KSliderOverlay?,
    @Json(name = "withHeaderOrFooter") val headerFooter: KSliderOverlay?
)
