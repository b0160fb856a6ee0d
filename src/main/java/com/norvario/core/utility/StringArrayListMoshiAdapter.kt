/*
 * Lets Moshi read and write java.util.ArrayList<String> by converting to and from a plain
 * List<String>.
 */
package com.norvario.core.utility

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class StringArrayListMoshiAdapter {
    @ToJson
    fun arrayListToJson(list: java.util.ArrayList<String>): List<String> {
        return list
    }

    @FromJson
    fun arrayListFromJson(list: List<String>): java.util.ArrayList<String> {
        return java.util.ArrayList(list)
    }
}
