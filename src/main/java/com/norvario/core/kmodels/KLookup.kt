/*
 * Reads the JSON android object as a map of string-to-string maps.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KLookup(@field:Json(name = "android")
                   val android: Map<String, Map<String, String>>)
