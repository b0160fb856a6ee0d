/*
 * Serializable gallery entry whose fields may all be null; the title defaults to "Load Error" when
 * the constructor is called without one.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GalleryItem(
    @Json(name = "title") val title: String? = "Load Error",
    @Json(name = "date") val date: Long?,
    @Json(name = "categories") val categories: List<String?>?, //todo: sort out String?
    @Json(name = "image") val image: ItemImage?,
) : Serializable
