/*
 * Maps the JSON keys "zero" and "one" to two nullable lists of feature objects.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBuild(
    @field:Json(name = "zero") val section0: List<KFeatureObject>?,
    @field:Json(name = "one") val section1: List<KFeatureObject>?
)
