/*
 * Describes a slider's button row and its items as Moshi reads it from JSON.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * The three hex colors arrive as Int, while bgAlpha stays a String.
 */
data class KSliderButtons(
    @Json(name = "bgHex") @Color val backgroundHex: Int?,
    @Json(name = "bgAlpha") val backgroundAlpha: String?,
    @Json(name = "iconHex") @Color val iconHex: Int?,
    @Json(name = "textHex") @Color val textHex: Int?,
    @Json(name = "buttonType") val buttonType: String?,
    @Json(name = "buttons") val items: List<KFeatureObject>?
)
