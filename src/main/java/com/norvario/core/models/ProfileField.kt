/*
 * One profile form field read from JSON, with title, type, subtype, ID and choice elements. Every
 * property is nullable, and required's false default applies only when that argument is omitted.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

@Suppress("UNUSED")
data class ProfileField(
    @Json(name = "title")
    val title: String?,
    @Json(name = "type")
    val type: String?,
    @Json(name = "fieldID")
    val fieldID: String?,
    @Json(name = "subtype")
    val subtype: String?,
    @Json(name = "required")
    val required: Boolean? = false,
    @Json(name = "elements")
    val elements: List<String>?
): Serializable
