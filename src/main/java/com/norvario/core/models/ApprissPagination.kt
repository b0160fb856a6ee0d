package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Apprissjail: pagination type info api model*/
data class ApprissPagination (
    @field:Json(name = "limit") val limit: Int,
    @field:Json(name = "page") val page: String,
    @field:Json(name = "numEntries") val numEntries: Int,
    @field:Json(name = "totalInmates") val totalInmates: Int,
    @field:Json(name = "next") val next: Boolean
):Serializable
