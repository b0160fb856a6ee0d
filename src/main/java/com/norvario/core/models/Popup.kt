/*
 * Mutable, Serializable holder for a popup's text, contact details, version and item strings, each
 * starting empty or false until assigned.
 */
package com.norvario.core.models

import java.io.Serializable
import java.util.Vector

class Popup : Serializable {
    var popupShowOnce: Boolean = false
    var popupTitle: String = ""
    var popupDesc: String = ""
    var popupCall: String = ""
    var popupEmail: String = ""
    var popupWebsite: String = ""
    var version: String = ""
    var items = Vector<String>()
}
