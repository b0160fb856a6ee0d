/*
 * Caches the views of one contact row in a recycler list. The constructor stores the view type and
 * then calls bindViews, which looks up each field once by its ID in the row view, so adapters can
 * fill the fields without searching again.
 */
package com.norvario.core.features.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseViewHolder;

public class ContactsViewHolder extends BaseViewHolder {
    public TextView title;
    public TextView jobTitle;
    public TextView description;
    public TextView address;
    public TextView email;
    public TextView phone;
    public TextView fax;
    public TextView website;
    public ImageView image;
    public ConstraintLayout fields;
    public LinearLayout icons;
    /**
     * Holds the type passed to the constructor; bindViews looks up the same IDs whatever this
     * value is.
     */
    public int viewType;
    public ContactsViewHolder(View v, int type) {
        super(v);
        viewType = type;
        // Called last, after super(v) has stored the row view that findViewById searches.
        bindViews();
    }

    @Override
    public void bindViews() {
        title = (TextView) findViewById(R.id.contact_title);
        jobTitle = (TextView) findViewById(R.id.contact_jobtitle);
        description = (TextView) findViewById(R.id.contact_description);
        address = (TextView) findViewById(R.id.contact_address);
        email = (TextView) findViewById(R.id.contact_email);
        phone = (TextView) findViewById(R.id.contact_phone);
        fax = (TextView) findViewById(R.id.contact_fax);
        website = (TextView) findViewById(R.id.contact_website);
        image = (ImageView) findViewById(R.id.contact_image);
        fields = (ConstraintLayout) findViewById(R.id.contact_fields);
        icons = (LinearLayout) findViewById(R.id.contact_icons);
    }
}
