/*
 * Holds one blog entry read from JSON by Moshi, with id, date and translations kept as nested
 * Serializable types.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only extra has a default, so code building one must pass every other field.
 */
data class BlogItem(
	@field:Json(name = "content") val content: String?,
	@field:Json(name = "title") var title: String?,
	@param:Json(name = "_id") val entryID: BlogItemID?,
	@field:Json(name = "date") val date: BlogItemDate?,
	@field:Json(name = "link") val link: String?,
	@field:Json(name = "images") val images: List<ItemImage?>?,
	@field:Json(name = "extra") val extra: BlogExtra? = null,
	@field:Json(name = "translation") val translation: BlogTranslation?
) : Serializable
