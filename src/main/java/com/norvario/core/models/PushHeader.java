/*
 * A push list entry carrying only header text, marked with the sticky header interface.
 */
package com.norvario.core.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class PushHeader extends PushModel implements StickyHeader {

    public PushHeader(String text) {
        this.push = text;
    }
}
