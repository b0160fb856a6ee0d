package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Blogger: blog item feed from api*/
data class BlogFeed(
    @field:Json(name = "pagination") val pagination: BlogPagination?,
    @field:Json(name = "entries") val entries: List<BlogItem>
) : Serializable
