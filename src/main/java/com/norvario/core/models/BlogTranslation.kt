/*
 * Holds per-language copies of a blog entry under the keys es, fr and it, each nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogTranslation(
	@param:Json(name = "es") val es: BlogItem?,
	@param:Json(name = "fr") val fr: BlogItem?,
	@param:Json(name = "it") val it: BlogItem?
) : Serializable
