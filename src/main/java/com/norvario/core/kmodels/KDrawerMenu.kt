package com.norvario.core.kmodels

import com.squareup.moshi.Json

/*
- Side menu
 */
data class KDrawerMenu (
        @Json(name = "drawerTitle")
        val drawerTitle: String?,

        @Json(name = "type")
        val type: String?,

        @Json(name = "subtype")
        val subtype: String?,

        @Json(name = "url")
        val url: String?,

        @Json(name = "submenuID")
        val submenuID: String?,

        @Json(name = "icon")
        val icon: String?
)
