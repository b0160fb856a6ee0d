package com.norvario.core.shell;

import android.view.View;
import android.view.ViewGroup;

import com.norvario.core.R;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** The home screen's elements, built from the manifest's "layout". */
public class HomeElementsTest extends ShellTest {

    private static final String FEATURES = feature("news", "News", "6", "\"url\":\"https://www.example.org/news\",\"image\":\"news\"") + ","
            + feature("faq", "FAQ", "6", "\"url\":\"https://www.example.org/faq\",\"image\":\"question\"");

    @Test
    public void toolbarLabelFoobarLineAndBothSectionsShowTheirTexts() throws Exception {
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"toolbar\",\"label\",\"foobar\",\"line\",\"section0\",\"section1\"],"
                + "\"label\":{\"text\":\"Hello County\",\"textHex\":\"#212121\",\"backgroundHex\":\"#FFFFFF\",\"height\":\"40\",\"alignment\":\"center\"},"
                + "\"foobar\":{\"numLines\":\"2\",\"topLineText\":\"Top line\",\"bottomLineText\":\"Bottom line\",\"backgroundColor\":\"#1565C0\",\"alpha\":\"1\",\"topLineTextColor\":\"#FFFFFF\"},"
                + "\"line\":{\"height\":\"3\",\"hex\":\"#FF0000\"},"
                + "\"menuType\":\"0\",\"build\":{\"zero\":[\"news\"],\"one\":[\"news\",\"faq\"]}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitFor("the home texts", () -> texts(home).containsAll(Arrays.asList("Test App", "Hello County", "Top line", "Bottom line", "News", "FAQ")));
        ViewGroup top = home.findViewById(R.id.manifest_top);
        boolean redLine = false;
        for (int i = 0; i < top.getChildCount(); i++) {
            View v = top.getChildAt(i);
            redLine |= v.getHeight() == act.getDP(3) && v.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor() == 0xFFFF0000;
        }
        assertTrue("no 3dp red line in " + top.getChildCount() + " views", redLine);
    }

    @Test
    public void section1ShowsItsItemsInEachMenuType() throws Exception {
        for (String type : new String[]{"0", "1", "2", "shadowList", "transparentList"}) {
            freshSingletons();
            ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"section1\"],\"menuType\":\"" + type + "\","
                    + "\"build\":{\"zero\":[],\"one\":[\"news\",\"faq\"]}"));
            View home = shown(act, ManifestFragment.class).getView();
            waitFor("menuType " + type + " items in " + texts(home), () -> texts(home).containsAll(Arrays.asList("News", "FAQ")));
        }
    }

    @Test
    public void calendarTickerCollectionAndSearchWidgetsAreBuilt() throws Exception {
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"ticker\",\"calendar\",\"collection\",\"consolidatedSearch\"],"
                + "\"build\":{\"zero\":[],\"one\":[]},\"tickerDefaultText\":\"All quiet\",\"tickerDefaultHex\":\"#FFFFFF\",\"tickerDefaultTextHex\":\"#000000\","
                + "\"tickerActiveHex\":\"#FF0000\",\"tickerActiveTextHex\":\"#FFFFFF\","
                + "\"calendar\":{\"url\":\"https://cdn.content.example/feeds/none.json\",\"title\":\"Events\",\"backgroundHex\":\"#FFFFFF\",\"accentHex\":\"#1565C0\"},"
                + "\"collectionView\":{\"title\":\"Latest\",\"titleBGHex\":\"#FFFFFF\",\"url\":\"https://cdn.content.example/feeds/none.json\",\"viewAllShowing\":false,\"height\":\"200\",\"scrollBGHex\":\"#FFFFFF\",\"analyticsID\":\"latest\"},"
                + "\"consolidatedSearch\":{\"url\":\"https://cdn.content.example/feeds/none.json\",\"placeholderText\":\"Search the app\",\"accentHex\":\"#1565C0\",\"backgroundHex\":\"#FFFFFF\"}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitFor("the widgets in " + texts(home), () -> texts(home).containsAll(Arrays.asList("All quiet",
                "No events in the selected counties for this week.", "Latest")));
        assertTrue(home.findViewById(R.id.foobar_search) != null);
    }

    @Test
    public void sliderShowsTheImagesOfItsFeed() throws Exception {
        serve("cdn.content.example/apps/demo/public/slider.json", "{\"data\":[\"https://cdn.content.example/a.png\",\"https://cdn.content.example/b.png\"]}");
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"slider\"],\"build\":{\"zero\":[],\"one\":[]},"
                + "\"slider\":{\"sliderLink\":\"https://cdn.content.example/apps/demo/public/slider.json\",\"sliderRatio\":\"0.5\",\"sliderDelay\":\"5\"}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitFor("two slides", () -> {
            android.widget.ViewFlipper flipper = flipper(home);
            return flipper != null && flipper.getChildCount() == 2;
        });
    }

    private static android.widget.ViewFlipper flipper(View v) {
        if (v instanceof android.widget.ViewFlipper) return (android.widget.ViewFlipper) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ViewFlipper f = flipper(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
