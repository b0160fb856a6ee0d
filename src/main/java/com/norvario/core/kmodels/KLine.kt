/*
 * Holds a line's color, read from key hex, and its height as a string.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KLine(@field:Json(name = "hex")
                 @Color
                 val Hex: Int?,
                 @field:Json(name = "height")
                 val height: String?)
