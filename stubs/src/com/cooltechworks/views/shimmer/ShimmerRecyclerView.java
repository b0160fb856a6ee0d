// Stand-in for com.cooltechworks:shimmerrecyclerview: a RecyclerView that shows placeholder rows while content loads.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * When the layout gives app:shimmer_demo_layout (a layout resource), the list shows that layout
 * app:shimmer_demo_child_count times (default 10) as static placeholder rows. The app hides the
 * view once its content is ready.
 */
public class ShimmerRecyclerView extends RecyclerView {

    public ShimmerRecyclerView(Context context) {
        this(context, null);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs == null) return;
        int demoLayout = 0;
        int count = 10;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("shimmer_demo_layout".equals(name)) demoLayout = attrs.getAttributeResourceValue(i, 0);
            if ("shimmer_demo_child_count".equals(name)) count = attrs.getAttributeIntValue(i, count);
        }
        if (demoLayout != 0) {
            // This is always a vertical LinearLayoutManager, because
            // shimmer_demo_layout_manager_type, which the library honours, is never read.
            setLayoutManager(new LinearLayoutManager(context));
            setAdapter(new DemoAdapter(demoLayout, count));
        }
    }

    private static class DemoAdapter extends Adapter<ViewHolder> {
        private final int layout;
        private final int count;

        DemoAdapter(int layout, int count) {
            this.layout = layout;
            this.count = count;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
