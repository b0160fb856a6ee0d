// Stand-in for net.steamcrafted:materialiconlib: an ImageView that shows a MaterialDrawableBuilder placeholder icon.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Layout attributes, read by name: materialIcon (an IconValue name such as "share_variant", or its
 * index) and materialIconColor (a colour or colour resource).
 */
public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue icon;
    private int color = Color.BLACK;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            color = readColor(context, attrs, "materialIconColor", color);
            MaterialDrawableBuilder.IconValue fromXml =
                    MaterialDrawableBuilder.parseIcon(attributeValue(attrs, "materialIcon"));
            if (fromXml != null) setIcon(fromXml);
        }
    }

    public MaterialDrawableBuilder.IconValue getIcon() {
        return icon;
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        redraw();
    }

    public void setColor(int color) {
        this.color = color;
        redraw();
    }

    private void redraw() {
        if (icon != null) {
            setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
        }
    }

    /** A colour attribute given either as a colour resource or as a literal colour. */
    static int readColor(Context context, AttributeSet attrs, String name, int fallback) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!name.equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            if (res != 0) return context.getResources().getColor(res, context.getTheme());
        }
        String literal = attributeValue(attrs, name);
        if (literal == null) return fallback;
        try {
            return literal.startsWith("#") ? Color.parseColor(literal) : (int) Long.parseLong(literal);
        } catch (IllegalArgumentException badColor) {
            return fallback;
        }
    }

    /** The value of the attribute with this name, whatever its namespace, or null. */
    static String attributeValue(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }
}
