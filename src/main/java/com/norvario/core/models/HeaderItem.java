/*
 * Calendar list entry that serves as a sticky header, storing a style and title in fields
 * inherited from CalendarItem.
 */
package com.norvario.core.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class HeaderItem extends CalendarItem implements StickyHeader {

    public HeaderItem(int style, String title) {
        this.style = style;
        this.title = title;
    }

}
