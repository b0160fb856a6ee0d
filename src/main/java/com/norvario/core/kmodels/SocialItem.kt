/*
 * One social entry read from JSON, with type, title, id and message all nullable.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json
import kotlin.jvm.Transient

data class SocialItem (
    @field:Json(name = "type")
    val type: String?,

    @field:Json(name = "title")
    val title: String?,

    @field:Json(name = "id")
    val id: String?,

    @field:Json(name = "message")
    val message: String?,

    @Transient
    var functionality: Functionality = Functionality(null, null)
)
