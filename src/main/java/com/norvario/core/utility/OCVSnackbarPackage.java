/*
 * Bundles what a snackbar shows and does: a message given as either a string resource id or plain
 * text, a delegate run when its action is clicked, and an optional delegate run on dismiss.
 */
package com.norvario.core.utility;

import android.view.View;

import com.norvario.core.transactions.Delegate;

public class OCVSnackbarPackage {

    private int resId;
    private String text;
    private Delegate delegate;
    private Delegate onDismiss;

    public OCVSnackbarPackage(int resId, Delegate delegate)
    {
        text = "";
        this.delegate = null;
        onDismiss = null;

        this.resId = resId;
        this.delegate = delegate;
    }

    public OCVSnackbarPackage(int resId, Delegate delegate, Delegate onDismiss)
    {
        text = "";
        this.delegate = null;
        this.onDismiss = null;

        this.resId = resId;
        this.delegate = delegate;
        this.onDismiss = onDismiss;
    }

    public OCVSnackbarPackage(String text, Delegate delegate)
    {
        // -1 marks that no resource id was given, so the text is the message; the resId
        // constructors leave text empty instead.
        resId = -1;
        this.delegate = null;
        onDismiss = null;

        this.text = text;
        this.delegate = delegate;
    }

    public OCVSnackbarPackage(String text, Delegate delegate, Delegate onDismiss)
    {
        resId = -1;
        this.delegate = null;
        this.onDismiss = null;

        this.text = text;
        this.delegate = delegate;
        this.onDismiss = onDismiss;
    }

    public int getResID()
    {
        return resId;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Builds a new listener on each call, which runs the action delegate when clicked.
     */
    public View.OnClickListener getAction()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.execute();
            }
        };
    }

    public void onDismiss()
    {
        // Without a dismiss delegate, as with the two-argument constructors, dismissal does
        // nothing.
        if(onDismiss != null)
            onDismiss.execute();
    }
}
