/*
 * Top-level feed that Moshi fills from JSON, grouping submenus, manifests and popups into maps
 * keyed by string.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class ManifestFeed(

    @field:Json(name = "submenus")
    val submenus: Map<String, KSubmenu>?,

    @field:Json(name = "lookup")
    val lookup: KLookup?,

    @field:Json(name = "manifest")
    val manifests: Map<String, KManifest>,

    @field:Json(name = "popups")
    val popups: Map<String, KPopup>

)
