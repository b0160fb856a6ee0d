/*
 * A vertical list of text labels in which tapping a row runs the Delegate paired with that label.
 * inflate sets up the RecyclerView. setItems then builds a new BaseAdapter over the given pairs
 * and hands it that list. SlidingViewHolder holds each row's text view.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;

import java.util.Vector;

public class SlidingRecycler extends BaseView {
    RecyclerView list;
    Vector<Pair<String, Delegate>> items;

    public SlidingRecycler(Context context) {
        super(context);
    }

    public SlidingRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.sliding_view, this);
        list = findViewById(R.id.sliding_list);
        // A LinearLayoutManager built with only a context lays the rows out vertically.
        list.setLayoutManager(new LinearLayoutManager(mAct));
    }

    /**
     * Each call builds a fresh adapter over the vector passed in, and no field keeps the adapter
     * itself.
     */
    public void setItems(Vector<Pair<String, Delegate>> items) {
        this.items = items;

        new BaseAdapter<SlidingViewHolder, Pair<String, Delegate>>(mAct, list, items, R.layout.sliding_view_item) {
            @Override
            protected SlidingViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new SlidingViewHolder(getView(parent));
            }

            @Override
            public void onBind(SlidingViewHolder holder, final Pair<String, Delegate> item, int position) {
                // first is the row's label, and second is the action that runs when the row is
                // tapped.
                holder.textView.setText(item.first);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.second.execute();
                    }
                });
            }
        };
    }

    private class SlidingViewHolder extends BaseViewHolder {


        TextView textView;

        public SlidingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            // onBind reads textView, so this lookup in the row layout has to run before any row is
            // bound.
            textView = (TextView) findViewById(R.id.sliding_view_item_text);
        }
    }
}
