package com.norvario.core.dialog.intro;

import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.ValueDelegate;

/**
 * Holds the settings for one intro screen. Each constructor picks the IntroType and fills only the
 * fields that type uses; the others stay null or at their defaults.
 */
public class Intro {

    private Drawable image;
    private ValueDelegate<Float> progressUpdate;

    private String text;
    private IntroView view;
    private IntroView introView;

    private boolean useLoading = false;
    private boolean indeterminate = true;

    private IntroType type;

    /**
     * Basic constructor to build a setup view for a service.
     *
     * @param text        : The description or title of the service.
     * @param description : The image or avatar of the service.
     */
    public Intro(String text, Drawable description) {
        this.type = IntroType.BASIC;
        this.text = text;
        this.image = description;
    }

    /**
     * Initializes the intro with a custom view.
     *
     * @param introView : The custom view for your intro.
     */
    public Intro(IntroView introView) {
        this.type = IntroType.CUSTOM;
        this.introView = introView;
    }

    /**
     * A constructor for a simple title like "Getting Location..."
     *
     * @param text : The text to be displayed, most likely the title.
     */
    public Intro(String text) {
        this.type = IntroType.TEXT;
        this.text = text;
    }

    /**
     * A constructor for an image intro screen.
     *
     * @param avatar : The image
     */
    public Intro(Drawable avatar) {
        this.type = IntroType.IMAGE;
        image = avatar;
    }

    /**
     * A constructor for a loading screen with text on it. Used mainly
     * relating to loading operations.
     *
     * @param text       : Just the title to be shown.
     * @param useLoading : whether or not we want to show the loader
     */
    public Intro(String text, boolean useLoading) {
        this.type = useLoading ? IntroType.LOADINGTEXT : IntroType.TEXT;
        this.text = text;
        this.useLoading = false;
    }

    /**
     * Creates a linearly progressed loading dialog screen with a progress update to notify the
     * activity through the fragment of progress updates on a file, for example..
     *
     * @param text           : The text description to show
     * @param progressUpdate : The callback fired when the progress changes
     */
    public Intro(String text, ValueDelegate<Float> progressUpdate) {
        // Only this constructor makes the loader determinate: indeterminate becomes false and the
        // delegate is kept for Float progress values.
        this.type = IntroType.LOADINGTEXT;
        this.text = text;
        this.useLoading = true;
        this.indeterminate = false;
        this.progressUpdate = progressUpdate;
    }
}
