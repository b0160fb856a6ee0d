package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;

import java.util.Locale;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

// Utility class for creating content widgets to organize and enhance the
// fragments presented by the application. Allows you to create "ListBars" that
// you can set a color for the text, icon and enhancement to the hierarchy.
// They contain a icon and some text centered in the view.
public class ListBar extends BaseView {
    // Values for storing information about what the list bar needs and
    // what to run when it is clicked.
    private Drawable image;
    /**
     * This runs when the bar is clicked. It must be non-null before a click, or the click fails.
     */
    private Delegate feature;
    private String title;
    private String textHex;
    /**
     * The chevron tint. Since no constructor sets it, the chevron always uses textHex.
     */
    private String indicatorHex;
    private String iconHex;
    private String imageURL;
    private boolean useIndicator;

    /**
     * Chooses the card layout in inflate(). Because inflate() runs from the superclass, the value
     * must already be set by then.
     */
    private boolean isRounded;
    private String buttonHex;

    // region / Misc Constructors /

    // Default constructor used to create the list bar like other views, in the
    // traditional sense of creating an object
    public ListBar(Context context) {
        super(context);
    }

    public ListBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // endregion / Misc Constructors /

    // region / String Constructors /

    // Creates a new list item from passed in values and sets up the picture
    public ListBar(Context context, String title, String textHex, String iconHex, Delegate feature, boolean useIndicator) {
        super(context, false);

        this.title = title;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.useIndicator = useIndicator;

        initView();
    }

    // Creates a new list item from passed in values and sets up the picture
    public ListBar(Context context, String title, String textHex, String iconHex, Delegate feature, boolean useIndicator, boolean rounded, String cardHex) {
        // This overload never assigns useIndicator, so it stays false.
        super(context, false);

        this.title = title;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.isRounded = rounded;
        this.buttonHex = cardHex;

        initView();
    }
    // endregion / String Constructors /

    // region / URL Constructors /
    // Creates a new list item from passed in values and sets up the picture
    public ListBar(Context context, String title, String imageURL, String textHex, String iconHex, Delegate feature, boolean useIndicator) {
        super(context, false);

        this.title = title;
        this.imageURL = imageURL;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.useIndicator = useIndicator;

        initView();
    }

    // Creates a new list item from passed in values and sets up the picture
    public ListBar(Context context, String title, String imageURL, String textHex, String iconHex, Delegate feature, boolean useIndicator, boolean rounded, String cardHex) {
        super(context, false);

        this.title = title;
        this.imageURL = imageURL;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.useIndicator = useIndicator;
        this.isRounded = rounded;
        this.buttonHex = cardHex;

        initView();
    }
    // endregion / URL Constructors /

    // region / Image Constructors /

    // Creates a new list item from passed in values and sets up the picture
    public ListBar(CoordinatorActivity context, String title, Drawable image, String textHex, String iconHex, Delegate feature, boolean useIndicator) {
        super(context, false);

        this.title = title;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.image = image;
        this.feature = feature;
        this.useIndicator = useIndicator;

        initView();
    }

    // Creates a new list item from passed in values and sets up the picture
    public ListBar(Context context, String title, Drawable image, String textHex, String iconHex, Delegate feature, boolean useIndicator, boolean rounded, String cardHex) {
        super(context, false);

        this.title = title;
        this.image = image;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.useIndicator = useIndicator;
        this.isRounded = rounded;
        this.buttonHex = cardHex;

        initView();
    }
    // endregion / Image Constructors /

    // region / Inflation /
    protected void initView() {
        super.initView();

        TextView text;
        if (isRounded) {
            // The rounded layout keeps its text inside the card, so the text is looked up through
            // the card.
            CardView card = findViewById(R.id.list_bar_card);
            text = card.findViewById(R.id.list_item_text);

            // A null buttonHex keeps the layout's own colour, and an empty one uses the app
            // colour. Other values are parsed and must be valid hex.
            if (buttonHex != null) {
                if (!buttonHex.equals(""))
                    card.setCardBackgroundColor(Color.parseColor(buttonHex));
                else
                    mAct.updateBGToAppColor(card);
            }
        } else {
            text = findViewById(R.id.list_item_text);
        }

        // Sets the name of the list item
        if (title != null)
            text.setText(title);

        text.setVisibility(View.VISIBLE);

        ImageView chevron = findViewById(R.id.list_chevron);
        chevron.setImageDrawable(MaterialDrawableBuilder.with(mAct)
                .setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_RIGHT).build());

        // Inflates the imageView used to display an chosen image
        ImageView buttonImage = findViewById(R.id.list_item_image);

        // A URL takes priority over a drawable. Only a drawable gets the iconHex tint.
        if (!mAct.isNullOrEmpty(imageURL)) {
            Glide.with(mAct).load(imageURL).into(buttonImage);
            buttonImage.setVisibility(VISIBLE);
        } else if (image != null) {
            buttonImage.setImageDrawable(image);
            buttonImage.setVisibility(VISIBLE);

            // Sets the color of the image and text to be different, but based
            // on previously stated information
            if (!mAct.isNullOrEmpty(iconHex)) {
                try {
                    buttonImage.setColorFilter(Color.parseColor(iconHex),
                            PorterDuff.Mode.SRC_ATOP);
                } catch (Exception ex) {
                    OCVLog.d("OCV - Error", "iconHex for the list item is not a valid color");
                }
            }
        } else {
            buttonImage.setVisibility(GONE);
        }

        try {
            // A null textHex throws here and is caught below. In that case neither the text colour
            // nor the chevron tint is applied.
            text.setTextColor(Color.parseColor(textHex.toUpperCase(Locale.ENGLISH)));

            // Sets the color of the image and text to be different, but based
            // on previously stated information
            chevron.setColorFilter(Color.parseColor(mAct.isNullOrEmpty(indicatorHex) ? textHex : indicatorHex),
                    PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ex) {
            OCVLog.d("OCV - Error", "textColor for the list item is not a valid color");
        }

        // If the image is shown but the chevron is hidden, the chevron becomes INVISIBLE so it
        // still takes up space and keeps the layout balanced.
        if (useIndicator && !isRounded)
            chevron.setVisibility(View.VISIBLE);
        else
            chevron.setVisibility(buttonImage.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.GONE);

        // Runs the feature delegate when the bar is clicked
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feature.execute();
            }
        });
    }


    // Inflates the rounded or the plain list bar layout into this view.
    protected void inflate() {
        if (isRounded) {
            inflate(mAct, R.layout.list_bar_rounded, this);
        } else {
            inflate(mAct, R.layout.list_bar, this);
        }
    }
    // endregion / Inflation /
}
