// Stand-in for com.azoft.carousellayoutmanager: shrinks carousel items as they move away from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

/** Scale 1 in the centre, falling off with distance: 0.5 one item away, 0.33 two items away. */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f / (1f + Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
