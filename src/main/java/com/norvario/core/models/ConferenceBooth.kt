/*
 * Holds one booth's title, description, image and barcode, plus visited and timestamp fields that
 * carry no Json annotation.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * title becomes Load Error only when the argument is omitted, not when null is passed.
 */
data class ConferenceBooth(
    @field:Json(name = "title") val title: String? = "Load Error",
    @field:Json(name = "description") val description: String?,
    @field:Json(name = "imageURL") val imageURL: String?,
    @field:Json(name = "barcode") val barcode: String?,
    var visited: Boolean = false,
    var timestamp: String = ""

) : Serializable
