// Stand-in for com.azoft.carousellayoutmanager: a LinearLayoutManager whose children are transformed by distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * After every layout and scroll, each child is handed to the PostLayoutListener with its distance
 * from the centre in item widths (0 in the middle, 1 one item away). Children further than
 * (maxVisibleItems / 2) items from the centre are made invisible.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    /** Changes a child's look from its distance to the centre of the list. */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;

    /** circleLayout (wrapping the list round) is not supported: the list ends at both ends. */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // Built on LinearLayoutManager, so children sit side by side; the library's
        // CarouselLayoutManager extends RecyclerView.LayoutManager and places its children itself.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        if (maxVisibleItems <= 0) throw new IllegalArgumentException("maxVisibleItems must be positive");
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            if (size <= 0) continue;
            float childCenter = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float diff = (childCenter - center) / size;
            child.setVisibility(Math.abs(diff) > maxVisibleItems / 2f + 0.5f ? View.INVISIBLE : View.VISIBLE);
            if (postLayoutListener != null) postLayoutListener.transformChild(child, diff, getOrientation());
        }
    }

    /** Position of the child nearest to the centre, or NO_POSITION when there is none. */
    int getCenterItemPosition() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
        int best = RecyclerView.NO_POSITION;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float childCenter = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }

    /** Pixels to scroll so that the given child sits in the centre. */
    int getOffsetToCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            return Math.round((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - getWidth() / 2f);
        }
        return Math.round((getDecoratedTop(child) + getDecoratedBottom(child)) / 2f - getHeight() / 2f);
    }
}
