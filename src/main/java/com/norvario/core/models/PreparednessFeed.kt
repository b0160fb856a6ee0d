/*
 * Maps three optional texts, for before, during and after, from JSON into a Serializable data
 * class.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

@Suppress("UNUSED")
data class PreparednessFeed(
    @Json(name = "before")
    val before: String?,
    @Json(name = "during")
    val during: String?,
    @Json(name = "after")
    val after: String?
): Serializable
