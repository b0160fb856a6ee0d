/*
 * Serializable gallery feed holding a non-null list of entries and a non-null list of category
 * names.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GalleryFeed(
    @Json(name = "entries")  val entries: List<GalleryItem>,
    @Json(name = "categories") val categories: List<String>,
) : Serializable
