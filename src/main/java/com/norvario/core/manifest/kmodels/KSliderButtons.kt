/*
 * Describes a slider's button row: colours, alpha and button type as raw strings, and the buttons
 * as a nullable list of KFeatureObject.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KSliderButtons(
    @field:Json(name = "bgHex") val backgroundHex: String?,
    @field:Json(name = "bgAlpha") val backgroundAlpha: String?,
    @field:Json(name = "iconHex") val iconHex: String?,
    @field:Json(name = "textHex") val textHex: String?,
    @field:Json(name = "buttonType") val buttonType: String?,
    @field:Json(name = "buttons") val items: List<KFeatureObject>?
)
