/*
 * Reads the android key as string maps nested in a string map.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLookup(
    @field:Json(name = "android")
    val android: Map<String, Map<String, String>>
)
