package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Apprissjail: apprissvine vinelink api feed model.*/
data class ApprissVineFeed(
    @field:Json(name = "pagination") val pagination: ApprissPagination?,
    @field:Json(name = "entries") val entries: List<ApprissInmateItem>
) : Serializable
