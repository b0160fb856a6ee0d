// Stand-in for com.brandongogetap:stickyheaders: a vertical LinearLayoutManager that draws the current section header pinned to the top.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

/**
 * The current header is the last StickyHeader item at or above the first visible row. A copy of
 * its row, made by the adapter, is drawn over the top of the list; the next header pushes it up
 * as it arrives.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    /**
     * This header is only painted over the list, so it cannot take taps; the library instead adds
     * a real header view to the RecyclerView's parent.
     */
    private final HeaderDecoration decoration = new HeaderDecoration();

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        decoration.release();
        super.onDetachedFromWindow(view, recycler);
    }

    private int headerPositionAtOrBefore(List<?> data, int position) {
        for (int i = Math.min(position, data.size() - 1); i >= 0; i--) {
            if (data.get(i) instanceof StickyHeader) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    private int nextHeaderPosition(List<?> data, int after) {
        for (int i = after + 1; i < data.size(); i++) {
            if (data.get(i) instanceof StickyHeader) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder header;
        private int headerPosition = RecyclerView.NO_POSITION;
        private Object headerItem;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            List<?> data = headerHandler.getAdapterData();
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            int first = findFirstVisibleItemPosition();
            if (adapter == null || data == null || first == RecyclerView.NO_POSITION) return;
            int position = headerPositionAtOrBefore(data, first);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) return;

            View view = headerView(parent, adapter, position, data.get(position));
            float offset = 0;
            int next = nextHeaderPosition(data, position);
            View nextView = next == RecyclerView.NO_POSITION ? null : findViewByPosition(next);
            if (nextView != null && nextView.getTop() < view.getHeight()) {
                offset = nextView.getTop() - view.getHeight();
            }
            int save = canvas.save();
            canvas.translate(parent.getPaddingLeft(), offset);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }

        private <VH extends RecyclerView.ViewHolder> View headerView(RecyclerView parent, RecyclerView.Adapter<VH> adapter,
                                                                     int position, Object item) {
            int type = adapter.getItemViewType(position);
            if (header == null || header.getItemViewType() != type) {
                header = adapter.createViewHolder(parent, type);
                headerPosition = RecyclerView.NO_POSITION;
            }
            if (position != headerPosition || item != headerItem) {
                @SuppressWarnings("unchecked")
                VH holder = (VH) header;
                adapter.bindViewHolder(holder, position);
                headerPosition = position;
                headerItem = item;
            }
            View view = header.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }

        void release() {
            header = null;
            headerPosition = RecyclerView.NO_POSITION;
            headerItem = null;
        }
    }
}
