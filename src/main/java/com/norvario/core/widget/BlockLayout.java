/*
 * Arranges children in a two-column grid sized from the parent's width, where each child's
 * importance (1, 2 or 4) picks a half-by-half cell, a tall half-width column, a wide half-height
 * strip, or keeps its own params. onMeasure must run before onLayout, because it fills the shared
 * imp and sum arrays with each child's clamped importance and running row total, and onLayout
 * reads both to place the child.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * BlockLayout - A 2 x 2 viewgroup
 *
 * This is a potential frankenstein child of GridLayout and LinearLayout
 */


public class BlockLayout extends ViewGroup {
    /**
     * Scratch bounds, filled for each child in onLayout before child.layout is called.
     */
    private final Rect mTmpChildRect = new Rect();

    @SuppressWarnings({ "unused" })
    public BlockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings({ "unused" })
    public BlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockLayout(Context context) {
        super(context);
    }

    /**
     * Given to children with no layout params: fills the parent, importance 1. The same instance
     * is shared by each such child.
     */
    LayoutParams basicParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

    // Per-child importance and running row sum, at most 1000 children are laid out
    int[] imp = new int[1000];
    int[] sum = new int[1000];

    /**
     * Importance defaults to 1 when built from attributes alone.
     */
    public class LayoutParams extends ViewGroup.LayoutParams{
        public int importance = 1;
        public LayoutParams(int width, int height, int importance) {
            super(width, height);
            this.importance = importance;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(Context context, AttributeSet attrs, int importance) {
            super(context, attrs);
            this.importance = importance;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        int childState = 0;

        int currentlyInRow = 0;

        for (int i = 0; i < count && i < 1000; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if(child.getLayoutParams() == null){
                child.setLayoutParams(basicParams);
            }

            // Layout params of any other type count as importance 1.
            if(child.getLayoutParams() instanceof LayoutParams){
                imp[i] = ((LayoutParams)child.getLayoutParams()).importance;
            } else {
                imp[i] = 1;
            }

            // Importance always ends as 1, 2 or 4; for example 0 becomes 1, 7 becomes 4 and 3
            // becomes 2.
            if(imp[i] > 4) imp[i] = 4;
            if(imp[i] < 1) imp[i] = 1;
            if(imp[i] == 3) imp[i] = 2;

            currentlyInRow = currentlyInRow + imp[i];

            // A total of 5 or more overflows the row, which restarts with only this child.
            // Example: importances 1,1,1,2 give totals 1,2,3 then 5; 5 is odd, so the third child
            // is raised to 2 and the fourth child's total restarts at 2.
            if(currentlyInRow >= 5) {

                if(imp[i] == 4) {
                    imp[i - 1] = 2;
                }

                if(imp[i] == 2 && currentlyInRow % 2 != 0 ){
                    imp[i-1] = 2;
                }

                currentlyInRow = imp[i];
            }

            // The row total after this child picks its shape in the second pass and its horizontal
            // position in onLayout.
            sum[i] = currentlyInRow;

            // An odd total after the last child widens it to importance 2; for example, three 1s
            // give total 3, so the third becomes 2.
            if(i == count-1) {
                if (currentlyInRow % 2 != 0){
                    imp[i] = 2;
                }
            }

            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < count && i < 1000; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            switch (imp[i]){
                default:
                case 1:
                    // The height always derives from the width, so cells stay square-based.
                    child.getLayoutParams().height = width / 2;
                    child.getLayoutParams().width = width / 2;
                    break;
                case 2:
                    // A 2 that brings the row to exactly 4 becomes a full-width strip; otherwise
                    // it is a half-width column. With width 1000, importances 1,1,2 give totals
                    // 1,2,4 and a 1000 by 500 third child, while 1,2 give totals 1,3 and a 500 by
                    // 1000 second child.
                    if(sum[i] != 4) {
                        child.getLayoutParams().height = width;
                        child.getLayoutParams().width = width / 2;
                    } else {
                        child.getLayoutParams().height = width/2;
                        child.getLayoutParams().width = width;
                    }
                    break;
                case 3:
                    child.getLayoutParams().height = width;
                    child.getLayoutParams().width = width;
                    break;
                // Importance 4 keeps the width and height its params already hold.
                case 4:
                    break;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        // The group's own size comes from its minimum size and the specs, not from the children.
        setMeasuredDimension(resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, childState),
                resolveSizeAndState(getSuggestedMinimumHeight(), heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();

        final int paddingLeft = getPaddingLeft();
        final int childLeft = paddingLeft;
        final int childRight = right - left - getPaddingRight();

        final int paddingTop = getPaddingTop();
        int childTop = paddingTop;

        final int paddingBottom = getPaddingBottom();

        for (int i = 0; i < count; i++) {
            if(i < 1000) {
                final View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                    final ViewGroup.LayoutParams lp = child.getLayoutParams();

                    final int cW = child.getMeasuredWidth();
                    final int cH = child.getMeasuredHeight();


                    int cImp = imp[i];

                    int sX = sum[i];

                    mTmpChildRect.top = childTop;

                    // Totals 0, 2 and any unlisted value start at the left padding, 1 and 3 start
                    // right of the middle, and 4 to 7 span the full inner width.
                    switch (sX) {
                        case 0:
                        case 2:
                        default:
                            mTmpChildRect.left = paddingLeft;
                            if(cImp == 1){
                                mTmpChildRect.right = childLeft + childRight / 2;
                            } else if(cImp % 2 == 0) {
                                mTmpChildRect.right = childRight;
                            }
                            mTmpChildRect.bottom = childTop + cH;
                            break;
                        case 3:
                        case 1:
                            // Only totals 1 and 3 move childTop down, by this child's measured
                            // height.
                            mTmpChildRect.left = (right / 2) + paddingLeft;
                            mTmpChildRect.right = childRight;
                            childTop += cH;

                            mTmpChildRect.bottom = childTop;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // A child completing a row spans the full width.
                            mTmpChildRect.left = paddingLeft;
                            mTmpChildRect.right = childRight;
                            mTmpChildRect.bottom = childTop + cH;
                    }

                    // Importance 4 also moves the next child's top down by this child's height.
                    if (cImp == 4) {
                        childTop += cH;
                    }
                    child.layout(mTmpChildRect.left,
                            mTmpChildRect.top,
                            mTmpChildRect.right,
                            mTmpChildRect.bottom);

                }
            }
        }
    }
}
