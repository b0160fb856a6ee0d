package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Apprissjail: inmate info for api model*/
data class ApprissInmateItem(
    @field:Json(name = "title") val title: String? = "Load Error",
    @field:Json(name = "content") val content: String?,
    @Json(name = "_id") val entryID: ApprissEntryID?,
    @field:Json(name = "inmateID") val inmateID: String?,
    @field:Json(name = "siteID") val siteID: String?,
    @field:Json(name = "agencyID") val agencyID: String?,
    @field:Json(name = "date") val date: ApprissInmateDate?,
    @Json(name = "custody_status_cd") val custodyStatus: String?,
    @field:Json(name = "images") val images: List<ApprissInmateImage>,
    @field:Json(name = "charges") val charges: List<String>? = null
    ): Serializable
