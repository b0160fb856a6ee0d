/*
 * Shows the first character of each section's string as the title in a fast-scroller bubble, by
 * extending the library's title indicator with String sections.
 */
package com.norvario.core.features.map_2;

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

    @Override
    public void setSection(String item) {
        // Only the first char is shown, so "Bakery" shows "B", and an empty string throws here.
        setTitleText(item.charAt(0) + "");
    }

}
