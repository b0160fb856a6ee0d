package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The JSON key is literally "$id"; the backslash only stops Kotlin string templating.
 */
data class BlogItemID(

	// ID of Blog Post
	@param:Json(name = "\$id") val id: String?
) : Serializable
