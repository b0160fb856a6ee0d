/*
 * Fast-scroller section indicator for String sections that labels each section with its first
 * character. The three constructors only pass their arguments on to SectionTitleIndicator.
 */
package com.norvario.core.features.contacts;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class ContactFastScrollerSectionIndicator extends SectionTitleIndicator<String> {

    public ContactFastScrollerSectionIndicator(Context context) {
        super(context);
    }

    public ContactFastScrollerSectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactFastScrollerSectionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String item) {
        // Show the first character of the section as its title
        String sectionContent = "" + item.charAt(0);
        setTitleText(sectionContent);
    }
}
