/*
 * Holds one image entry decoded by Moshi from manifest JSON. Every value stays a nullable string,
 * including sizes and alpha, so consumers must parse them.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Several property names differ from their JSON keys, such as actualImageWidth to actualWidth and
 * bgColorHex to backgroundHex; decoding matches the annotation keys.
 */
data class KImage(
    @field:Json(name = "url")
    val url: String?,
    @field:Json(name = "fit")
    val fit: String?,
    @field:Json(name = "actualImageWidth")
    val actualWidth: String?,
    @field:Json(name = "actualImageHeight")
    val actualHeight: String?,
    @field:Json(name = "bgColorHex")
    val backgroundHex: String?,
    @field:Json(name = "imageAlpha")
    val alpha: String?,
    @field:Json(name = "backgroundAlpha")
    val backgroundAlpha: String?,
    @field:Json(name = "leftButton")
    val leftButton: String?,
    @field:Json(name = "rightButton")
    val rightButton: String?,
    @field:Json(name = "rightButtonLocation")
    val rightLocation: String?,
    @field:Json(name = "leftButtonLocation")
    val leftLocation: String?

)
