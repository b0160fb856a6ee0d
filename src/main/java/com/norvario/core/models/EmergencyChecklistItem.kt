/*
 * One checklist entry with a nullable title and description, mapped by Moshi from same-named JSON
 * keys.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyChecklistItem(
        @Json(name = "title")
        val title: String?,
        @Json(name = "description")
        val description: String?) : Serializable
