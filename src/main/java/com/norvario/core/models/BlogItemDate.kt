/*
 * Holds a blog entry date as two nullable Long parts, sec and usec.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogItemDate(
	@field:Json(name = "sec") val sec: Long?,
	@field:Json(name = "usec") val usec: Long?
) : Serializable
