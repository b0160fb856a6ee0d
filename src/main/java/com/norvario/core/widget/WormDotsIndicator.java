/*
 * Keeps two pieces of state, the page the pager is on and how far it has been dragged toward the
 * next one. The page-change listener updates them and onDraw turns them into a worm whose ends
 * move between neighbouring dots. The dot count always comes from the adapter in use: the
 * adapter-change listener swaps that adapter, and the data-set observer calls refresh, which
 * re-reads the pager's page and requests a new layout so onMeasure sizes the row for the new
 * count. Until setViewPager gives it a pager, the count is zero, so nothing is drawn, the view
 * measures to its padding alone and taps get View's own handling.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page. Each dot is drawn as a ring; the current page is a
 * filled "worm" that stretches from one dot to the next while the pager is dragged. It follows the
 * pager's adapter, so it may be attached before the adapter is set, and it redraws when the page
 * count changes. With dotsClickable, tapping a dot moves the pager to that page.
 */
public class WormDotsIndicator extends View {
    private static final float DOT_SIZE_DP = 12f;
    private static final float DOT_SPACING_DP = 8f;
    private static final float STROKE_WIDTH_DP = 2f;

    /**
     * Sizes in pixels, fixed at construction from the screen density: at density 2 a dot is 24 px
     * and the gap 16 px, so dots sit 40 px apart.
     */
    private final float dotSize;
    private final float dotSpacing;

    /**
     * Both paints take their colour from setPointsColor; the stroke paint outlines every dot and
     * the fill paint draws the worm.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every shape onDraw draws, so drawing allocates nothing.
     */
    private final RectF rect = new RectF();

    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * The page the worm starts at and its fraction (0 to 1) of the way to the next page; refresh
     * and the pager going idle reset both.
     */
    private int currentPage = 0;
    private float pageOffset = 0f;
    private boolean dotsClickable = false;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports the left page of the two on screen and how far the next one has
            // come in, which is exactly what the worm needs.
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only track the settled page here; onPageScrolled keeps the drag offset.
            if (pageOffset == 0f) {
                currentPage = position;
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, snap to its real page and drop any offset left by the last
            // scroll callback, so the worm rests on one dot.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                currentPage = viewPager.getCurrentItem();
                pageOffset = 0f;
                invalidate();
            }
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            setAdapter(newAdapter);
        }
    };

    /**
     * Fires when the adapter's notifyDataSetChanged runs, so adding or removing pages resizes and
     * redraws the row.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = DOT_SIZE_DP * density;
        dotSpacing = DOT_SPACING_DP * density;

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        wormPaint.setStyle(Paint.Style.FILL);
        // The theme's accent colour applies until setPointsColor is called.
        setPointsColor(themeAccentColor(context));
    }

    /**
     * Colour of the rings and of the current-page worm.
     */
    public void setPointsColor(int color) {
        strokePaint.setColor(color);
        wormPaint.setColor(color);
        invalidate();
    }

    public boolean getDotsClickable() {
        return dotsClickable;
    }

    public void setDotsClickable(boolean dotsClickable) {
        this.dotsClickable = dotsClickable;
    }

    /**
     * Follows this pager from now on (and stops following a pager set before).
     */
    public void setViewPager(ViewPager pager) {
        // Listeners come off the old pager first, or it would keep moving this view's worm.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            pager.addOnAdapterChangeListener(adapterChangeListener);
            // Picks up whatever adapter the pager already has; a later one arrives through the
            // adapter-change listener.
            setAdapter(pager.getAdapter());
        } else {
            setAdapter(null);
        }
    }

    private void setAdapter(PagerAdapter newAdapter) {
        // With the same adapter, only refresh, because registering the observer a second time
        // would throw IllegalStateException.
        if (adapter == newAdapter) {
            refresh();
            return;
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        refresh();
    }

    private void refresh() {
        // Without a pager, the worm goes back to the first dot.
        currentPage = viewPager != null ? viewPager.getCurrentItem() : 0;
        pageOffset = 0f;
        // A new count changes the measured width, so layout must run again before the redraw.
        requestLayout();
        invalidate();
    }

    private int getDotCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // For 3 dots at 24 px with 16 px gaps, the content is 3 × 24 + 2 × 16 = 104 px wide and 24
        // px tall, plus padding; resolveSize then fits that to the parent's limits.
        int contentWidth = count > 0 ? (int) Math.ceil(count * dotSize + (count - 1) * dotSpacing) : 0;
        int contentHeight = count > 0 ? (int) Math.ceil(dotSize) : 0;
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Left edge of dot i; the row is centred in the space between the paddings.
     */
    private float dotLeft(int i) {
        int count = getDotCount();
        float rowWidth = count * dotSize + (count - 1) * dotSpacing;
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // When the view is narrower than the row, the centring offset is clamped to zero, so the
        // row starts at the left padding and runs past the right edge rather than starting left of
        // it.
        return getPaddingLeft() + Math.max(0f, (available - rowWidth) / 2f) + i * (dotSize + dotSpacing);
    }

    private float dotTop() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + Math.max(0f, (available - dotSize) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        float top = dotTop();
        float radius = dotSize / 2f;
        // Rings are inset by half the stroke width so the stroke, which is centred on the outline,
        // stays inside each dot's box; a 4 px stroke insets 2 px per side.
        float inset = strokePaint.getStrokeWidth() / 2f;

        for (int i = 0; i < count; i++) {
            float left = dotLeft(i);
            rect.set(left + inset, top + inset, left + dotSize - inset, top + dotSize - inset);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }

        // The worm: in the first half of a drag its head reaches out to the next dot, in the
        // second half its tail catches up.
        int page = Math.max(0, Math.min(currentPage, count - 1));
        // The page is first clamped to the drawn dots. At 40 px per step, offset 0.25 grows the
        // right end by 0.25 × 2 × 40 = 20 px; offset 0.75 moves the left end 20 px and puts the
        // right end on the next dot's right edge, so at offset 1 the worm covers only the next
        // dot.
        float step = dotSize + dotSpacing;
        float wormLeft = dotLeft(page);
        float wormRight = wormLeft + dotSize;
        // The last page has no next dot to stretch toward, so there the worm stays a single dot.
        if (page < count - 1 && pageOffset > 0f) {
            if (pageOffset < 0.5f) {
                wormRight += pageOffset * 2f * step;
            } else {
                wormLeft += (pageOffset - 0.5f) * 2f * step;
                wormRight += step;
            }
        }
        // The worm is filled and not inset, so it covers the whole ring beneath it.
        rect.set(wormLeft, top, wormRight, top + dotSize);
        canvas.drawRoundRect(rect, radius, radius, wormPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without clickable dots, a pager or any dots, touches get View's own handling.
        if (!dotsClickable || viewPager == null || getDotCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what makes the matching up event come to this view.
                return true;
            case MotionEvent.ACTION_UP:
                int index = dotAt(event.getX());
                if (index >= 0) {
                    viewPager.setCurrentItem(index, true);
                    performClick();
                }
                // An up event outside the row is consumed without moving the pager.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Index of the dot under x (each dot owns half the gap on either side), or -1 outside the row.
     */
    private int dotAt(float x) {
        int count = getDotCount();
        float step = dotSize + dotSpacing;
        // The hit area begins half a gap before the first dot: with 3 dots 40 px apart it spans
        // 120 px from start, and x = start + 85 gives 85 / 40 = 2.
        float start = dotLeft(0) - dotSpacing / 2f;
        if (x < start || x >= start + count * step) {
            return -1;
        }
        // The clamp keeps float rounding at the right edge from giving an index past the last dot.
        return Math.min(count - 1, (int) ((x - start) / step));
    }

    private static int themeAccentColor(Context context) {
        // Falls back to dark gray when the theme has no accent colour; the array is recycled even
        // if reading it fails.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, Color.DKGRAY);
        } finally {
            a.recycle();
        }
    }
}
