/*
 * Holds tile menu display settings that Moshi reads from JSON, with each field bound to the JSON
 * key of the same name and every field nullable.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KTileMenuDependencies(
    @Color
    @field:Json(name = "cellHex")
    val cellHex: Int?,

    @Color
    @field:Json(name = "lineHex")
    val lineHex: Int?,

    @field:Json(name = "numberOfColumns")
    val numberOfColumns: String?,

    @field:Json(name = "shouldShowLines")
    val shouldShowLines: String?,

    @field:Json(name = "beSmall")
    val beSmall: String?,

    @field:Json(name = "beFull")
    val beFull: String?
)
