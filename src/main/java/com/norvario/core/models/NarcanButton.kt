/*
 * Serializable pair of nullable title and action strings, keyed by JSON names that match the
 * property names.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class NarcanButton(
    @Json(name = "title")
    val title: String?,
    @Json(name = "action")
    val action: String?,
) : Serializable
