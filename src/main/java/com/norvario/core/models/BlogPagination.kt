/*
 * Carries paging data for a blog listing: limit, page, entry counts and a next flag.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * page is typed as a String, unlike the Int counts.
 */
data class BlogPagination(
	@field:Json(name = "limit") val limit: Int?,
	@field:Json(name = "page") val page: String?,
	@field:Json(name = "numEntries") val numEntries: Int?,
	@field:Json(name = "totalEntries") val totalEntries: Int?,
	@field:Json(name = "next") val next: Boolean?
) : Serializable
