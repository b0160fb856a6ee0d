/*
 * A holder for one dialog row that caches its text view and icon view. The lookups run from the
 * base constructor through bindViews.
 */
package com.norvario.core.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseViewHolder;

public class DialogViewHolder extends BaseViewHolder {
    public TextView text;
    public ImageView icon;

    public DialogViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * This runs inside super(). An initializer added to the text or icon field would run
     * afterwards and overwrite these lookups.
     */
    @Override
    public void bindViews() {
        text = findViewById(R.id.dialog_item_text);
        icon = findViewById(R.id.dialog_item_icon);
    }
}
