/*
 * Pairs an optional list of social items with a digest id.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class SocialMediaComboFeed(

    @field:Json(name = "socialItems")
    val socialItems: List<SocialItem>?,

    @field:Json(name = "digestEID")
    val digestEID: String? = ""
)
