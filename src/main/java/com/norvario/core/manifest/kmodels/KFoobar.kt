/*
 * Models a bar with up to two text lines and three item slots, parsed by Moshi from manifest JSON.
 * Each slot pairs an icon string with a nested KFeatureObject, which is read through that class's
 * own key mapping.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Most keys are shortened in Kotlin, for example bottomLineTextColor becomes botColor and
 * backgroundColor becomes backgroundHex. Any absent key yields null, including a whole item
 * object, and numLines and alpha stay strings.
 */
data class KFoobar(
    @field:Json(name = "numLines") val numLines: String?,
    @field:Json(name = "backgroundColor") val backgroundHex: String?,
    @field:Json(name = "alpha") val alpha: String?,
    @field:Json(name = "topLineText") val topText: String?,
    @field:Json(name = "topLineTextAlignment") val topAlignment: String?,
    @field:Json(name = "topLineFontStyle") val topStyle: String?,
    @field:Json(name = "topLineTextColor") val topColor: String?,
    @field:Json(name = "bottomLineText") val botText: String?,
    @field:Json(name = "bottomLineTextAlignment") val botAlignment: String?,
    @field:Json(name = "bottomLineFontStyle") val botStyle: String?,
    @field:Json(name = "bottomLineTextColor") val botColor: String?,
    @field:Json(name = "leftIcon") val leftIcon: String?,
    @field:Json(name = "leftItem") val leftItem: KFeatureObject?,
    @field:Json(name = "centerIcon") val centerIcon: String?,
    @field:Json(name = "centerItem") val centerItem: KFeatureObject?,
    @field:Json(name = "rightIcon") val rightIcon: String?,
    @field:Json(name = "rightItem") val rightItem: KFeatureObject?
)
