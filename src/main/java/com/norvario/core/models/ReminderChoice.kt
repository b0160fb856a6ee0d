/*
 * Choice with a fixed title and a note that can be null or reassigned.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

@Suppress("UNUSED")
data class ReminderChoice(
    @Json(name = "title")
    val title: String,
    @Json(name = "note")
    var note: String?
)
