/*
 * Holds the JSON key "$id", written \$id in Kotlin; Serializable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissEntryID(
    @Json(name = "\$id") val id: String?
) : Serializable
