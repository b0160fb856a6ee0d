/*
 * Reminder read from JSON, holding a title, a layout list and custom items keyed by string; date
 * defaults to construction time and id to empty.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.util.Date

data class Reminder(
    @Json(name = "title")
    var title: String,

    @Json(name = "layout")
    val layout: List<String>,

    @Json(name = "customItems")
    val customItems: Map<String, ReminderItem>,

    var date: Date = Date(),

    var id: String = ""
)
