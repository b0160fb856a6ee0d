/*
 * Moshi adapter that converts @Color Int fields to and from hex color strings.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {
    @ToJson
    fun toJson(@Color rgb: Int): String {
        // Writes lowercase hex padded to six digits, so 0x00ff00 becomes #00ff00.
        return String.format("#%06x", rgb)
    }

    @FromJson @Color
    fun fromJson(rgb: String): Int {
        return android.graphics.Color.parseColor(rgb)
    }
}
