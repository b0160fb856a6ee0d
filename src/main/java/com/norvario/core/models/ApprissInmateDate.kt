package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Apprissjail: inmate date api info model*/
data class ApprissInmateDate (
    @field:Json(name = "sec") val sec: Long?,
    @field:Json(name = "usec") val usec: Long?,
):Serializable
