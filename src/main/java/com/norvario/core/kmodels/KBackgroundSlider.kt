/*
 * Moshi model for a background slider, made of image strings and alpha and delay values kept as
 * nullable strings.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBackgroundSlider(
        @Json(name = "images")
        val images: List<String>?,

        @Json(name = "alpha")
        val alpha: String?,

        @Json(name = "delay")
        val delay: String?
)
