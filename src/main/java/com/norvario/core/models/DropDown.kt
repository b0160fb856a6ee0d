/*
 * Holds a serializable drop-down's colours, default text, placeholder content and OCVItem entries,
 * all starting empty or false.
 */
package com.norvario.core.models

import java.io.Serializable

class DropDown : Serializable {
  var backgroundHex: String = ""
  var defaultText: String = ""
  var textHex: String = ""

  var rememberSelection = false

  var placeholderTitle: String = ""
  var placeholderDetails: String = ""
  var placeholderImageUrl: String = ""

  var items: List<OCVItem> = emptyList()
}
