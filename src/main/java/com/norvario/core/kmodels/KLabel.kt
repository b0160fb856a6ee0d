/*
 * Holds one text label's styling as read from JSON by Moshi: text, font, alignment, line count,
 * height, alpha and colors.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Line count, height and alpha stay strings; only the two hex colors are Int.
 */
data class KLabel(
        @field:Json(name = "numLines")
        val numLines: String?,
        @field:Json(name = "font")
        val font: String?,
        @field:Json(name = "alpha")
        val alpha: String?,
        @field:Json(name = "backgroundHex")
        @Color
        val backgroundHex: Int?,
        @field:Json(name = "textHex")
        @Color
        val textHex: Int?,
        @field:Json(name = "text")
        val text: String?,
        @field:Json(name = "alignment")
        val alignment: String?,
        @field:Json(name = "height")
        val height: String?)
