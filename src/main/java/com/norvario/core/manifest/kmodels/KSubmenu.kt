/*
 * Holds submenu settings from manifest JSON, bound by Moshi to each @field:Json key; items decodes
 * into a list of KFeatureObject and foobar into a KFoobar.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Every field is nullable, so an absent key leaves null, including items.
 */
data class KSubmenu(
        @field:Json(name = "items") val items: List<KFeatureObject>?,
        @field:Json(name = "menuType") val menuType: String?,
        @field:Json(name = "bgHex") val backgroundHex: String?,
        @field:Json(name = "imageURL") val imageURL: String?,
        @field:Json(name = "imageAlpha") val imageAlpha: String?,
        @field:Json(name = "separatorHex") val separatorHex: String?,
        @field:Json(name = "rowHeight") val rowHeight: String?,
        @field:Json(name = "foobar") val foobar: KFoobar?,
        @field:Json(name = "headerText") val header: String?,
        @field:Json(name = "footerText") val footer: String?,
        @field:Json(name = "textHex") val textHex: String?,
        @field:Json(name = "title") val title: String?
)
