/*
 * Decodes a line's colour and height; property Hex reads key hex.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLine(
    @field:Json(name = "hex")
    val Hex: String?,
    @field:Json(name = "height")
    val height: String?
)
