/*
 * Describes one reminder field read from JSON; only value can change afterwards, and it starts
 * empty.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class ReminderItem(
    @field:Json(name = "label") val label : String,
    @field:Json(name = "type") val type : String,
    @field:Json(name = "isOptional") val optional : Boolean?,
    @field:Json(name = "choices") val choices : List<ReminderChoice>?,
    @field:Json(name = "placeholder") val placeholder : String?,
    var value : String = ""
)
