/*
 * A floating button that shows and hides a vertical list of smaller icon buttons. initView finds
 * the list, hides it and colors the main button. Each tap on the main button toggles the list and
 * swaps the icon. setFabOptions fills the list with one row per icon/delegate pair, and tapping a
 * row runs its delegate. setFabOptions must run after initView, because it uses the drawer field
 * that initView assigns.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;

import java.util.Arrays;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class MultiFab extends BaseView {
    /**
     * Null until initView runs.
     */
    private RecyclerView drawer;

    public MultiFab(Context context) {
        super(context);
    }

    public MultiFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiFab(Context context, boolean noInflate) {
        super(context, noInflate);
    }

    public MultiFab(Context context, AttributeSet attrs, boolean noInflate) {
        super(context, attrs, noInflate);
    }

    public MultiFab(Context context, AttributeSet attrs, int defStyle, boolean noInflate) {
        super(context, attrs, defStyle, noInflate);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.fab_drawer, this);
    }

    /**
     * Can be called again: the layout manager is set only on the first call, while the adapter is
     * replaced each time. With no pairs, the list is empty.
     */
    public void setFabOptions(Pair<MaterialDrawableBuilder.IconValue, Delegate>... pairs) {
        if(drawer.getLayoutManager() == null)
            drawer.setLayoutManager(new LinearLayoutManager(mAct));

        // Colors the main button again on each call, matching what initView does.
        mAct.updateBGToAppColor(findViewById(R.id.fab));
        // The Vector copies the pairs, so later changes to the passed array do not affect the
        // list.
        drawer.setAdapter(new BaseAdapter<FabViewHolder, Pair<MaterialDrawableBuilder.IconValue, Delegate>>(
                mAct, drawer,
                new Vector<>(Arrays.asList(pairs)),
                R.layout.fab_normal) {

            @Override
            protected FabViewHolder instantiateViewHolder(ViewGroup parent, int inType) {
                return new FabViewHolder(getView(parent));
            }

            @Override
            public void onBind(FabViewHolder holder, final Pair<MaterialDrawableBuilder.IconValue, Delegate> item, int i) {
                // Each row gets the app background color.
                mAct.updateBGToAppColor(holder.itemView);

                // first is the icon to show; second is the delegate the row runs when tapped.
                holder.fabIcon.setIcon(item.first);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.second.execute();
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        drawer = findViewById(R.id.fab_drawer);
        // Starts hidden, so the first tap on the main button shows it.
        drawer.setVisibility(View.GONE);

        View fab = findViewById(R.id.fab);
        mAct.updateBGToAppColor(fab);
        final MaterialIconView fabIcon = fab.findViewById(R.id.fab_icon);

        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the list is GONE it becomes VISIBLE and the icon turns to CLOSE; if VISIBLE
                // it becomes GONE and the icon turns to DOTS_VERTICAL. The icon is chosen from the
                // new visibility, so the two always match.
                drawer.setVisibility(drawer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                fabIcon.setIcon(drawer.getVisibility() == View.GONE ? MaterialDrawableBuilder.IconValue.DOTS_VERTICAL : MaterialDrawableBuilder.IconValue.CLOSE);
            }
        });
    }

    /**
     * fabIcon is assigned in bindViews and set from the pair in onBind.
     */
    class FabViewHolder extends BaseViewHolder {
        MaterialIconView fabIcon;

        public FabViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            fabIcon = (MaterialIconView) findViewById(R.id.fab_icon);
        }
    }
}
