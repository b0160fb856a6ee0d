// Stand-in for net.steamcrafted:materialiconlib: inflates a menu resource and gives its items placeholder icons in the default colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The menu is inflated by the platform MenuInflater. An item with app:materialIcon (an IconValue
 * name or index) and optionally app:materialIconColor gets that placeholder icon; every other
 * item icon is tinted with the default colour.
 */
public class MaterialMenuInflater {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;
    private int defaultColor = Color.BLACK;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        this.defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        tintAll(menu);
        applyMaterialIcons(menuRes, menu);
    }

    private void tintAll(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setTintMode(PorterDuff.Mode.SRC_IN);
                icon.setTint(defaultColor);
                item.setIcon(icon);
            }
            if (item.hasSubMenu()) tintAll(item.getSubMenu());
        }
    }

    private void applyMaterialIcons(int menuRes, Menu menu) {
        XmlResourceParser parser = context.getResources().getXml(menuRes);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) continue;
                MaterialDrawableBuilder.IconValue icon = MaterialDrawableBuilder.parseIcon(
                        MaterialIconView.attributeValue(attrs, "materialIcon"));
                int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
                if (icon == null || id == 0) continue;
                MenuItem item = menu.findItem(id);
                if (item == null) continue;
                int color = MaterialIconView.readColor(context, attrs, "materialIconColor", defaultColor);
                item.setIcon(MaterialDrawableBuilder.with(context).setIcon(icon).setColor(color).build());
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Could not read menu resource " + menuRes, e);
        } finally {
            parser.close();
        }
    }
}
