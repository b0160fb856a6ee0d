/*
 * Wraps the JSON data list of strings, which may be null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

class SliderFeed(@field:Json(name = "data") val data : List<String>?) : Serializable
