/*
 * Carries one text label's settings decoded by Moshi from manifest JSON. Every field is a nullable
 * string, so numLines and height need parsing before numeric use.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLabel(
    @field:Json(name = "numLines")
    val numLines: String?,
    @field:Json(name = "font")
    val font: String?,
    @field:Json(name = "alpha")
    val alpha: String?,
    @field:Json(name = "backgroundHex")
    val backgroundHex: String?,
    @field:Json(name = "textHex")
    val textHex: String?,
    @field:Json(name = "text")
    val text: String?,
    @field:Json(name = "alignment")
    val alignment: String?,
    @field:Json(name = "height")
    val height: String?
)
