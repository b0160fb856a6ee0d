/*
 * Moshi model for background slider settings, with alpha and delay held as nullable strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBackgroundSlider(
    @field:Json(name = "images") val images: List<String>?,
    @field:Json(name = "alpha") val alpha: String?,
    @field:Json(name = "delay") val delay: String?

)
