/*
 * Describes a submenu read from JSON with Moshi. Each property is bound to its JSON key, and the
 * submenu nests a list of feature objects and one KFoobar value.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Every field is nullable, so a missing items key gives null rather than an empty list, and
 * callers must check before iterating. Moshi parses items and foobar with their own types'
 * mappings.
 */
data class KSubmenu(
        @field:Json(name = "items") val items: List<KFeatureObject>?,
        @field:Json(name = "menuType") val menuType: String?,
        @field:Json(name = "bgHex") @Color val backgroundHex: Int?,
        @field:Json(name = "imageURL") val imageURL: String?,
        @field:Json(name = "imageAlpha") val imageAlpha: String?,
        @field:Json(name = "separatorHex") @Color val separatorHex: Int?,
        @field:Json(name = "rowHeight") val rowHeight: String?,
        @field:Json(name = "foobar") val foobar: KFoobar?,
        @field:Json(name = "headerText") val header: String?,
        @field:Json(name = "footerText") val footer: String?,
        @field:Json(name = "textHex") @Color val textHex: Int?,
        @field:Json(name = "title") val title: String?
)
