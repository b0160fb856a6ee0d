/*
 * Fast-scroller section bubble for a list whose sections are strings, showing only each section's
 * first character.
 */
package com.norvario.core.features.map;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class MapFastScrollerSectionIndicator extends SectionTitleIndicator<String> {

    public MapFastScrollerSectionIndicator(Context context) {
        super(context);
    }

    public MapFastScrollerSectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapFastScrollerSectionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the first character as the bubble text; for example, "Library" gives "L". The section
     * must be a non-null, non-empty string, or charAt throws and the call fails.
     */
    @Override
    public void setSection(String item) {
        setTitleText(item.charAt(0) + "");
    }

}
