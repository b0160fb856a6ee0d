// Stand-in for xyz.danoz:recyclerviewfastscroller: a vertical bar with a draggable handle that scrolls an androidx RecyclerView.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Dragging along the bar scrolls the list to the same fraction of its items. While dragging, the
 * section indicator (if any) shows the section of the item reached, taken from the adapter when it
 * is a SectionIndexer. Scrolling the list moves the handle (once the list uses getOnScrollListener).
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View bar;
    private final View handle;
    private RecyclerView recyclerView;
    private SectionTitleIndicator<?> sectionIndicator;
    private RecyclerView.OnScrollListener onScrollListener;
    private boolean dragging;

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The handle takes the theme accent and the bar a fixed grey, and attrs is never read,
        // unlike the library, which reads both colours from layout attributes.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, Color.DKGRAY);
        a.recycle();

        bar = new View(context);
        bar.setBackgroundColor(Color.LTGRAY);
        addView(bar, new LayoutParams(Math.round(4 * density), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        handle = new View(context);
        handle.setBackgroundColor(accent);
        addView(handle, new LayoutParams(Math.round(8 * density), Math.round(48 * density), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSectionIndicator(SectionTitleIndicator<?> sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        if (onScrollListener == null) {
            onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dragging) return;
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    moveHandle(range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range);
                }
            };
        }
        return onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float progress = getHeight() <= 0 ? 0 : Math.max(0, Math.min(1, event.getY() / getHeight()));
                moveHandle(progress);
                scrollTo(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (sectionIndicator != null) sectionIndicator.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveHandle(float progress) {
        float travel = getHeight() - handle.getHeight();
        handle.setTranslationY(Math.max(0, travel) * progress);
    }

    @SuppressWarnings("unchecked")
    private void scrollTo(float progress) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) return;
        int position = Math.min(count - 1, (int) (progress * count));
        recyclerView.scrollToPosition(position);

        if (sectionIndicator == null || !(adapter instanceof SectionIndexer)) return;
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        int section = indexer.getSectionForPosition(position);
        if (sections == null || section < 0 || section >= sections.length) return;
        ((SectionTitleIndicator<Object>) sectionIndicator).setSection(sections[section]);
        sectionIndicator.setProgress(progress);
        sectionIndicator.setVisibility(VISIBLE);
    }
}
