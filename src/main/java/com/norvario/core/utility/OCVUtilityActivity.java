package com.norvario.core.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.norvario.core.R;
import com.norvario.core.error.OCVLog;

import net.steamcrafted.materialiconlib.MaterialIconView;

import java.util.List;
import java.util.Locale;

/**
 * Helpers every screen uses through its host: preferences, toasts and snackbars, sizes, colours,
 * relative times, place names and sharing.
 */
public abstract class OCVUtilityActivity extends AppCompatActivity {

    /**
     * Name of the app-wide preferences; services and OCVLog open the same file by this name.
     */
    public static final String PREFERENCES = "prefs";

    /**
     * The app colour, or -54 while it is not set yet (CoordinatorActivity.setAppColor sets it).
     */
    public abstract int getAppColor();

    /**
     * The app-wide preferences; the same file whichever activity or service opens it.
     */
    public SharedPreferences getPreferences() {
        // MODE_PRIVATE limits the file to this app; every caller must use the PREFERENCES name or
        // its values land in a different file.
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the session log for Settings → Last Session Log once the app leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on finish, so the log is cached even if the process is
        // later killed in the background.
        OCVLog.cache(this);
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Shows a long toast; safe to call from any thread.
     */
    public void displayToast(final String message) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; the toast
        // is built there because it needs the main looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OCVUtilityActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a snackbar with the message. With a package, its text (or string resource) becomes the
     * action, and the package's onDismiss runs when the bar goes away without the action being
     * pressed. Safe to call from any thread.
     */
    public void displaySnackbar(final String message, final OCVSnackbarPackage snackbarPackage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The coordinator layout is tried first so the snackbar can be swiped away; the
                // window's content view is the fallback.
                View anchor = findViewById(R.id.coordinator_layout);
                if (anchor == null) anchor = findViewById(android.R.id.content);
                if (anchor == null) {
                    // No content yet: fall back to a toast so the message is not lost.
                    Toast.makeText(OCVUtilityActivity.this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
                if (snackbarPackage != null) {
                    // A resource ID of -1 means none, so the package's plain text becomes the
                    // action label.
                    String action = snackbarPackage.getResID() != -1
                            ? getString(snackbarPackage.getResID())
                            : snackbarPackage.getText();
                    snackbar.setAction(action, snackbarPackage.getAction());
                    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override
                        public void onDismissed(Snackbar bar, int event) {
                            // Only a tap on the action is excluded; timeout, swipe, replacement by
                            // another snackbar and manual dismissal all run onDismiss.
                            if (event != DISMISS_EVENT_ACTION) snackbarPackage.onDismiss();
                        }
                    });
                }
                snackbar.show();
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels for this screen.
     */
    public int getDP(int dp) {
        // Example: 16dp at density 2.0 gives 32px. The result is rounded, not truncated, so 3dp at
        // density 1.5 (4.5px) gives 5px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Paints the view's background in the app colour, keeping its shape.
     */
    public void updateBGToAppColor(View view) {
        updateBGToColor(view, resolveAppColor());
    }

    /**
     * Paints the view's background in the colour. Shaped backgrounds (rounded rectangles, circles,
     * cards) keep their shape; plain or missing backgrounds become a flat colour.
     */
    public void updateBGToColor(View view, int color) {
        if (view == null) return;
        // Cards draw their own background, so setting the view background would lose the rounded
        // corners and elevation.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(color);
            return;
        }
        Drawable background = view.getBackground();
        // Gradient and shape backgrounds are mutated before recolouring so the change does not
        // spill into other views that share the drawable from resources.
        if (background == null || background instanceof ColorDrawable) {
            view.setBackgroundColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background.mutate()).getPaint().setColor(color);
        } else {
            // Ripples, state lists and images: tint, so their shape and states survive.
            view.setBackgroundTintList(ColorStateList.valueOf(color));
            // SRC_IN keeps the drawable's alpha, so only its visible area takes the colour.
            view.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the colour of every text and icon in the view and its children.
     */
    public void overrideTextAndImageColors(View view, int color) {
        if (view == null) return;
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof MaterialIconView) {
            ((MaterialIconView) view).setColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Checked separately from the cases above, so children are walked whatever the group's own
        // type; recursion goes as deep as the view tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideTextAndImageColors(group.getChildAt(i), color);
            }
        }
    }

    /**
     * How long ago an epoch time in seconds was, in words without "ago": "just now" under a
     * minute, then "5 minutes", "1 hour", "3 days", "2 weeks", "4 months", "1 year". Callers add
     * " ago" unless the text ends in "now".
     */
    public String getTimeDifference(long epochSeconds) {
        // A time in the future gives a negative difference and so "just now". Integer division
        // rounds down: 7,500 seconds is 125 minutes, which is "2 hours".
        long seconds = System.currentTimeMillis() / 1000 - epochSeconds;
        if (seconds < 60) return "just now";
        long minutes = seconds / 60;
        if (minutes < 60) return plural(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24) return plural(hours, "hour");
        long days = hours / 24;
        if (days < 7) return plural(days, "day");
        // Months count as 30 days and years as 365: 29 days gives "4 weeks", 45 days "1 month",
        // 360 days "12 months" and 400 days "1 year".
        if (days < 30) return plural(days / 7, "week");
        if (days < 365) return plural(days / 30, "month");
        return plural(days / 365, "year");
    }

    private static String plural(long count, String unit) {
        // Only exactly 1 is singular; getTimeDifference never passes 0, since each unit is reached
        // only once its count is at least 1.
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /**
     * Names the place at the coordinates ("Springfield, IL"), or gives the coordinates themselves
     * when no name can be found. Geocoding blocks, briefly, on a network lookup.
     */
    public String getLocationString(double latitude, double longitude) {
        try {
            // isPresent is false on devices without a geocoding backend; the coordinates are then
            // returned without a lookup.
            if (Geocoder.isPresent()) {
                // Only the best match is asked for.
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    // The sub-admin area stands in when the address has no locality.
                    String place = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    String region = a.getAdminArea();
                    if (place != null && region != null) return place + ", " + region;
                    if (place != null) return place;
                    if (region != null) return region;
                }
            }
        } catch (Exception e) {
            OCVLog.d("OCV - Location", "Couldn't name the location: " + e.getMessage());
        }
        // Locale.US forces a dot as the decimal separator. Example: 12.34567, -7.5 prints as
        // "12.346, -7.500".
        return String.format(Locale.US, "%.3f, %.3f", latitude, longitude);
    }

    /**
     * Opens the system share sheet with the text.
     */
    public void share(String text) {
        share(null, text);
    }

    /**
     * Opens the system share sheet with the text; the title goes in as the subject.
     */
    public void share(String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!isNullOrEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
        // An empty string stands in for a null text, so receivers always get a text extra.
        send.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        try {
            // The chooser shows the picker even when the user chose a default app before; a
            // missing target throws and is handled below.
            startActivity(Intent.createChooser(send, "Share via"));
        } catch (Exception e) {
            displayToast("There is no app to share with.");
            OCVLog.e("OCV - Share", e.toString());
        }
    }

    /**
     * The app colour if set, else the last manifest colour (prefs "primary"), else the
     * appcolor resource.
     */
    private int resolveAppColor() {
        int color = getAppColor();
        // -54 is the not-set value that getAppColor documents.
        if (color != -54) return color;
        String primary = getPreferences().getString("primary", null);
        if (!isNullOrEmpty(primary)) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names; any other
                // text throws IllegalArgumentException.
                return Color.parseColor(primary);
            } catch (IllegalArgumentException ignored) {
                // Falls through to the resource colour.
            }
        }
        // The last fallback, so some colour is always returned.
        return getResources().getColor(R.color.appcolor);
    }
}
