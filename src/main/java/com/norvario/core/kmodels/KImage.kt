/*
 * Holds one image element's settings as read from JSON by Moshi: URL, fit, size, colors, alpha,
 * and a left and right button with their locations.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KImage(@field:Json(name = "url")
                  val url: String?,
                  @field:Json(name = "fit")
                  val fit: String?,
                  @field:Json(name = "actualImageWidth")
                  val actualWidth: String?,
                  @field:Json(name = "actualImageHeight")
                  val actualHeight: String?,
                  @field:Json(name = "bgColorHex")
                  @Color
                  val backgroundHex: Int?,
                  @field:Json(name = "iamgeAlpha")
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
                  val leftLocation: String?)
