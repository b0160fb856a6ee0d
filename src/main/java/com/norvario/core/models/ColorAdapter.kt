/*
 * Lets Moshi write @Color Int values as hex strings and read them back.
 */
package com.norvario.core.models

import com.norvario.core.kmodels.Color
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Custom Moshi Adapter for Colors
 */
class ColorAdapter {
    @ToJson
    fun toJson(@Color rgb: Int): String {
        // 0xFF0000 gives #ff0000, but an int with alpha bits set, such as 0xFFFF0000, gives
        // #ffff0000.
        return String.format("#%06x", rgb)
    }

    @FromJson
    @Color
    fun fromJson(rgb: String): Int {
        // Android's parseColor throws IllegalArgumentException on a string it cannot read.
        return android.graphics.Color.parseColor(rgb)
    }
}
