/*
 * A base view holder that calls the overridable bindViews hook from its constructor, so each
 * subclass can look up its child views once per holder.
 */
package com.norvario.core.base.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder{


    public BaseViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void bindViews() {

    }
}
