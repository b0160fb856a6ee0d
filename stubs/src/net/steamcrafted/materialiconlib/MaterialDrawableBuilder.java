// Stand-in for net.steamcrafted:materialiconlib: builds an icon as a plain solid placeholder shape (a circle in the chosen colour, 24dp).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class MaterialDrawableBuilder {

    /** The icons the app asks for, by name. Each one is drawn as the same placeholder shape. */
    public enum IconValue {
        ARROW_COLLAPSE_RIGHT,
        ARROW_UP,
        CALENDAR,
        CHECK,
        CHEVRON_RIGHT,
        CLOSE,
        CONTACTS,
        CONTENT_SAVE,
        DIRECTIONS,
        DOTS_HORIZONTAL,
        DOTS_VERTICAL,
        EMAIL,
        FACEBOOK,
        GOOGLE_MAPS,
        GOOGLE_PLUS,
        IMAGE,
        IMAGE_ALBUM,
        INSTAGRAM,
        LIBRARY_BOOKS,
        LINK,
        LINKEDIN,
        MAGNIFY,
        MAP,
        MAP_MARKER,
        MAP_MARKER_CIRCLE,
        MENU,
        MESSAGE,
        PERISCOPE,
        PHONE,
        PHONE_CLASSIC,
        PINTEREST,
        SEND_SECURE,
        SHARE_VARIANT,
        SNAPCHAT,
        STAR,
        STAR_OUTLINE,
        TABLE_SEARCH,
        TEXTBOX,
        TWITTER,
        VIMEO,
        WEB,
        YOUTUBE
    }

    static final int DEFAULT_SIZE_DP = 24;

    private final Context context;
    private IconValue icon;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /** @throws IllegalStateException when no icon was set. */
    public Drawable build() {
        if (icon == null) {
            throw new IllegalStateException("No icon set: call setIcon() before build()");
        }
        int size = Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        // Every icon value gives the same oval here, whereas the library draws the chosen icon's
        // glyph.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Reads an icon name as written in XML ("share_variant", "share-variant" or "SHARE_VARIANT"),
     * or an index into IconValue; null when it names no icon.
     */
    static IconValue parseIcon(String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            int index = Integer.parseInt(value);
            IconValue[] values = IconValue.values();
            return index >= 0 && index < values.length ? values[index] : null;
        } catch (NumberFormatException notAnIndex) {
            try {
                return IconValue.valueOf(value.trim().replace('-', '_').toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException unknown) {
                return null;
            }
        }
    }
}
