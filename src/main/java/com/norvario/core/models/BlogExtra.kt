package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Blogger: blog post extras, linkout, buttons, etc*/
data class BlogExtra(
    @Json(name = "link") val link: String?,
    @Json(name = "buttons") val buttons: List<BlogButton>?
) : Serializable
