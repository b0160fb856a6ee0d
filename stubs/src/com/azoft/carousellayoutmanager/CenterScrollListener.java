// Stand-in for com.azoft.carousellayoutmanager: when a carousel stops scrolling, glides the item nearest the centre into the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    private boolean autoSet = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof CarouselLayoutManager)) return;
        CarouselLayoutManager carousel = (CarouselLayoutManager) layoutManager;

        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            autoSet = false;
            return;
        }
        if (autoSet) {
            autoSet = false;
            return;
        }
        int position = carousel.getCenterItemPosition();
        View child = position == RecyclerView.NO_POSITION ? null : carousel.findViewByPosition(position);
        if (child == null) return;
        int offset = carousel.getOffsetToCenter(child);
        if (offset == 0) return;
        autoSet = true;
        if (carousel.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
            recyclerView.smoothScrollBy(offset, 0);
        } else {
            recyclerView.smoothScrollBy(0, offset);
        }
    }
}
