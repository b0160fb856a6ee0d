/*
 * Two optional KFeatureObject lists, read from the JSON keys zero and one.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBuild(
        @Json(name = "zero")
        val section0: List<KFeatureObject>?,

        @Json(name = "one")
        val section1: List<KFeatureObject>?
)
