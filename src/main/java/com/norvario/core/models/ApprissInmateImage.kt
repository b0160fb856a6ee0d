package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**Apprissjail: image info for api model*/
data class ApprissInmateImage (
    @field:Json(name = "small") val small: String? = "",
    @field:Json(name = "large") val large: String?
):Serializable
