/*
 * Moshi model for a drawer menu entry. All six fields are nullable strings read from JSON keys
 * with the same names.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KDrawerMenu(
    @field:Json(name = "drawerTitle") val drawerTitle:String?,
    @field:Json(name = "type") val type:String?,
    @field:Json(name = "subtype") val subtype: String?,
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "submenuID") val submenuID: String?,
    @field:Json(name = "icon") val icon: String?
)
