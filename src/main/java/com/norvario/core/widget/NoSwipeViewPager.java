/*
 * A ViewPager that treats any MapView as able to scroll, so a drag that starts over a map stays
 * with the map instead of turning the page.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;

public class NoSwipeViewPager extends ViewPager {
    private boolean enabled = false;

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Map views keep their own horizontal drags instead of the pager taking them
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // For any view that is not a map, the stock ViewPager check runs, and it also looks into
        // child views under the touch point.
        return v instanceof MapView || super.canScroll(v, checkV, dx, x, y);
    }
}
