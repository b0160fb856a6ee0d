/*
 * Builds home screens from small manifests and checks what each layout element puts on screen:
 * labels and bars, section menus of several menu types, tiles and multi-menu tabs, widgets fed
 * from URLs, the slider and its cache, settings and weather shortcuts, and images. Each test
 * passes the two FEATURES entries, or none, plus a manifest part naming the layout, starts the
 * app, and finds views in ManifestFragment's view by text, tag, id or a recursive search. Tests
 * that start the app more than once call freshSingletons between starts.
 */
package com.norvario.core.shell;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvario.core.R;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.widget.ListBar;

import org.junit.Test;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen's elements, built from the manifest's "layout". */
public class HomeElementsTest extends ShellTest {

    /**
     * Two features of type 6 with a URL and an image name, referred to by the IDs news and faq in
     * the build and menu lists.
     */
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
        // Test App comes with the toolbar, Hello County from the label, the two lines from the
        // two-line foobar, and News and FAQ from the sections built from the zero and one lists.
        waitFor("the home texts", () -> texts(home).containsAll(Arrays.asList("Test App", "Hello County", "Top line", "Bottom line", "News", "FAQ")));
        ViewGroup top = home.findViewById(R.id.manifest_top);
        boolean redLine = false;
        for (int i = 0; i < top.getChildCount(); i++) {
            View v = top.getChildAt(i);
            // The line element is found by size and colour: height "3" becomes act.getDP(3) pixels
            // and hex #FF0000 becomes the opaque colour 0xFFFF0000.
            redLine |= v.getHeight() == act.getDP(3) && v.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor() == 0xFFFF0000;
        }
        assertTrue("no 3dp red line in " + top.getChildCount() + " views", redLine);
    }

    @Test
    public void section1ShowsItsItemsInEachMenuType() throws Exception {
        // Each menu type is started on its own with the same section1 items; the wait message
        // carries the texts seen, so a failure names the type.
        for (String type : new String[]{"0", "1", "2", "7", "shadowList", "transparentList"}) {
            freshSingletons();
            ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"section1\"],\"menuType\":\"" + type + "\","
                    + "\"build\":{\"zero\":[],\"one\":[\"news\",\"faq\"]}"));
            View home = shown(act, ManifestFragment.class).getView();
            waitFor("menuType " + type + " items in " + texts(home), () -> texts(home).containsAll(Arrays.asList("News", "FAQ")));
        }
    }

    @Test
    public void aTopLevelContactListMenuBuildsTheHomeScreen() throws Exception {
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"section1\"],\"menuType\":\"12\",\"build\":{\"zero\":[],\"one\":[\"news\",\"faq\"]}"));
        View home = shown(act, ManifestFragment.class).getView();
        // Menu type 12 builds a contact list, recognised by its search field rather than by texts.
        waitFor("the contact list's search field", () -> home.findViewById(R.id.search) != null);
    }

    @Test
    public void aTopLevelTileMenuTakesTheColoursAndColumnsOfItsTileMenuDependencies() throws Exception {
        // Tiles take numberOfColumns and the even and odd cell colours from tileMenuDependencies.
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"section1\"],\"menuType\":\"5\",\"build\":{\"zero\":[],\"one\":[\"news\",\"faq\"]},"
                + "\"tileMenuDependencies\":{\"numberOfColumns\":\"1\",\"cellEvenHex\":\"#112233\",\"cellOddHex\":\"#445566\"}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitFor("the tiles in " + texts(home), () -> texts(home).containsAll(Arrays.asList("News", "FAQ")));
        View news = tile(home, "News"), faq = tile(home, "FAQ");
        // With one column the two tiles sit in different rows, so their parents differ.
        assertTrue("one column: a row each", news.getParent() != faq.getParent());
        // News is item 0 and gets the even colour #112233 as 0xFF112233; FAQ, item 1, gets the odd
        // one.
        assertEquals(0xFF112233, ((ColorDrawable) news.getBackground()).getColor());
        assertEquals(0xFF445566, ((ColorDrawable) faq.getBackground()).getColor());
    }

    @Test
    public void multiMenuTabsShowTheirOwnItemsAndTileColours() throws Exception {
        // The top-level build lists are empty, so all items come from the two menus inside
        // multiMenu: a paged menu of type 7 and a tile menu of type 5.
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"section1\"],\"menuType\":\"4\",\"build\":{\"zero\":[],\"one\":[]},"
                + "\"tileMenuDependencies\":{\"numberOfColumns\":\"1\",\"cellEvenHex\":\"#112233\",\"cellOddHex\":\"#445566\"},"
                + "\"multiMenu\":{\"controllerBackgroundHex\":\"#1565C0\",\"controllerTextHex\":\"#FFFFFF\",\"controllerSelectorHex\":\"#FFC107\",\"menus\":["
                + "{\"title\":\"Pages\",\"type\":\"7\",\"items\":[\"news\",\"faq\"]},"
                + "{\"title\":\"Tiles\",\"type\":\"5\",\"items\":[\"faq\"],\"cellEvenHex\":\"#0000FF\",\"cellOddHex\":\"#00FF00\"}]}"));
        View home = shown(act, ManifestFragment.class).getView();
        // The pager is found by its tag, and two children show both menus were built.
        androidx.viewpager.widget.ViewPager tabs = home.findViewWithTag("multiMenu");
        waitFor("both tabs built", () -> tabs.getChildCount() == 2);
        View pages = tabs.getChildAt(0), tiles = tabs.getChildAt(1);
        waitFor("the paged tab's items in " + texts(pages), () -> texts(pages).containsAll(Arrays.asList("News", "FAQ")));
        // FAQ is the first, even, item of the tile tab, and its colour is that tab's own #0000FF,
        // not the #112233 of tileMenuDependencies.
        assertEquals(0xFF0000FF, ((ColorDrawable) tile(tiles, "FAQ").getBackground()).getColor());
    }

    private static View tile(View root, String title) {
        // From the title's text view the walk goes up the parents until it meets the tile's
        // CircleView, whose background holds the cell colour.
        View v = InPlaceRunnerTest.findText(root, title);
        while (!(v instanceof com.norvario.core.widget.CircleView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void calendarTickerCollectionAndSearchWidgetsAreBuilt() throws Exception {
        // Calendar, collection and search point at a feed URL that nothing is served for, so the
        // calendar shows its empty-week text.
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"ticker\",\"calendar\",\"collection\",\"consolidatedSearch\"],"
                + "\"build\":{\"zero\":[],\"one\":[]},\"tickerDefaultText\":\"All quiet\",\"tickerDefaultHex\":\"#FFFFFF\",\"tickerDefaultTextHex\":\"#000000\","
                + "\"tickerActiveHex\":\"#FF0000\",\"tickerActiveTextHex\":\"#FFFFFF\","
                + "\"calendar\":{\"url\":\"https://cdn.content.example/feeds/none.json\",\"title\":\"Events\",\"backgroundHex\":\"#FFFFFF\",\"accentHex\":\"#1565C0\"},"
                + "\"collectionView\":{\"title\":\"Latest\",\"titleBGHex\":\"#FFFFFF\",\"url\":\"https://cdn.content.example/feeds/none.json\",\"viewAllShowing\":false,\"height\":\"200\",\"scrollBGHex\":\"#FFFFFF\",\"analyticsID\":\"latest\"},"
                + "\"consolidatedSearch\":{\"url\":\"https://cdn.content.example/feeds/none.json\",\"placeholderText\":\"Search the app\",\"accentHex\":\"#1565C0\",\"backgroundHex\":\"#FFFFFF\"}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitFor("the widgets in " + texts(home), () -> texts(home).containsAll(Arrays.asList("All quiet",
                "No events in the selected counties for this week.", "Latest")));
        // The consolidated search is checked by its view id instead of a text.
        assertTrue(home.findViewById(R.id.foobar_search) != null);
    }

    @Test
    public void sliderShowsTheImagesOfItsFeedOrOfItsCache() throws Exception {
        // The slider feed is a data array of two image URLs, so two slides are expected.
        serve("cdn.content.example/apps/demo/public/slider.json", "{\"data\":[\"https://cdn.content.example/a.png\",\"https://cdn.content.example/b.png\"]}");
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"slider\"],\"build\":{\"zero\":[],\"one\":[]},"
                + "\"slider\":{\"sliderLink\":\"https://cdn.content.example/apps/demo/public/slider.json\",\"sliderRatio\":\"0.5\",\"sliderDelay\":\"5\"}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitFor("two slides", () -> {
            android.widget.ViewFlipper flipper = flipper(home);
            return flipper != null && flipper.getChildCount() == 2;
        });

        freshSingletons();
        // The served feed is deleted before the new launch, so two slides again must come from
        // what the first launch cached.
        Files.delete(content.resolve("cdn.content.example/apps/demo/public/slider.json"));
        View again = shown(launch(), ManifestFragment.class).getView();
        waitFor("the cached slides", () -> flipper(again) != null && flipper(again).getChildCount() == 2);
    }

    @Test
    public void toolbarSettingsWidgetOpensTheSettings() throws Exception {
        // iOSShowNavBarSettings puts a settings widget at the end of the toolbar and makes the
        // right icon INVISIBLE.
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"toolbar\"],\"iOSShowNavBarSettings\":true,\"build\":{\"zero\":[],\"one\":[]}"));
        View right = shown(act, ManifestFragment.class).getView().findViewById(R.id.foobar_right_icon);
        ViewGroup bar = (ViewGroup) right.getParent();
        View widget = bar.getChildAt(bar.getChildCount() - 1);
        assertTrue("settings widget in place of the right icon", widget instanceof LinearLayout && right.getVisibility() == View.INVISIBLE);
        widget.performClick();
        // The settings page is recognised by its text size line.
        waitForText(shown(act, SettingsFragment.class).getView(), "Text size: 14");
    }

    @Test
    public void foobarSettingsIconOpensTheSettings() throws Exception {
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"foobar\"],\"build\":{\"zero\":[],\"one\":[]},"
                + "\"foobar\":{\"numLines\":\"1\",\"topLineText\":\"Top line\",\"backgroundColor\":\"#1565C0\",\"alpha\":\"1\","
                + "\"topLineTextColor\":\"#FFFFFF\",\"rightIcon\":\"settings\"}"));
        View home = shown(act, ManifestFragment.class).getView();
        waitForText(home, "Top line");
        // The foobar's row is the grandparent of the top line's text, and its last child is the
        // settings icon asked for by rightIcon.
        ViewGroup bar = (ViewGroup) InPlaceRunnerTest.findText(home, "Top line").getParent().getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitForText(shown(act, SettingsFragment.class).getView(), "Text size: 14");
    }

    @Test
    public void toolbarWeatherWidgetShowsTheTemperatureAndOpensTheWeather() throws Exception {
        // One station near the default coordinates is served, with a current temperature of 61 for
        // the widget to show.
        serve("api.forecast-host.example/stations.json", "{\"stations\":[{\"latitude\":35.0,\"longitude\":-85.0,\"timezone\":\"UTC\","
                + "\"currently\":{\"time\":1,\"icon\":\"clear-day\",\"temperature\":61,\"summary\":\"Clear all day\",\"sunriseTime\":0,\"sunsetTime\":4102444800},"
                + "\"daily\":[{\"time\":1,\"icon\":\"clear-day\",\"summary\":\"Clear all day\",\"temperatureHigh\":66,\"temperatureLow\":41,\"temperatureMax\":66,\"temperatureMin\":41}],"
                + "\"hourly\":[{\"time\":1,\"icon\":\"clear-day\",\"temperature\":61}]}]}");
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"toolbar\"],\"navBarLeftWeatherWidget\":true,"
                + "\"defaultLat\":\"35.05\",\"defaultLong\":\"-85.1\",\"weatherCountyName\":\"Demo County\",\"build\":{\"zero\":[],\"one\":[]}"));
        View home = shown(act, ManifestFragment.class).getView();
        // The current temperature is shown in Fahrenheit as 61°F.
        waitForText(home, "61°F");
        // The widget is found by its microweather tag beside the left icon, and its current
        // temperature view opens the weather page.
        View widget = ((View) home.findViewById(R.id.foobar_left_icon).getParent()).findViewWithTag("microweather");
        widget.findViewById(R.id.weather_widget_current_temp).performClick();
        shown(act, WeatherFragment.class);
    }

    @Test
    public void imageShowsItsPictureOnItsBackground() throws Exception {
        // Decoded PNG bytes are written where the image URL's host path points, so the image
        // element can load them from content.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        Files.createDirectories(content.resolve("cdn.content.example/images"));
        Files.write(content.resolve("cdn.content.example/images/banner.png"), png);
        ManifestActivity act = start(manifest(FEATURES, "\"layout\":[\"image\"],\"build\":{\"zero\":[],\"one\":[]},"
                + "\"image\":{\"url\":\"https://cdn.content.example/images/banner.png\",\"displayHeight\":\"200\",\"bgColorHex\":\"#FF0000\"}"));
        ViewGroup top = shown(act, ManifestFragment.class).getView().findViewById(R.id.manifest_top);
        // The image element is the last child of the top area, and its picture is the last child
        // inside it.
        ViewGroup fill = (ViewGroup) top.getChildAt(top.getChildCount() - 1);
        ImageView image = (ImageView) fill.getChildAt(fill.getChildCount() - 1);
        waitFor("the picture", () -> image.getDrawable() != null);
        // The picture's height is checked against 140dp, while the fill behind it takes bgColorHex
        // #FF0000 as 0xFFFF0000.
        assertEquals(act.getDP(140), image.getLayoutParams().height);
        assertEquals(0xFFFF0000, ((ColorDrawable) fill.getBackground()).getColor());
    }

    @Test
    public void aListItemWithoutAnIconHoldsItsBarOnce() throws Exception {
        // A single plain feature with no image key is placed on the home screen.
        View home = shown(home(feature("plain", "Plain", "6", "\"url\":\"https://www.example.org/p\""), "\"plain\"", null),
                ManifestFragment.class).getView();
        waitForText(home, "Plain");
        // The row's bar holds exactly one child, not two, when there is no icon.
        assertEquals(1, listBar(home).getChildCount());
    }

    @Test
    public void aDigestHomeWithoutDigestSettingsShowsTheDigest() throws Exception {
        // The digest for the secondary EID eid1 is served at the path ending in demoapp/eid1.
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000000,\"title\":\"Road work\","
                + "\"summary\":\"Main St closed\",\"content\":\"<p>Main St closed</p>\",\"blogTitle\":\"News\",\"blogIdentifier\":\"1\"}]");
        // Menu type 3 with a secondaryEID, no digest settings object and no features.
        ManifestActivity act = start(manifest("", "\"layout\":[\"section1\"],\"menuType\":\"3\",\"secondaryEID\":\"eid1\",\"build\":{\"zero\":[],\"one\":[]}"));
        waitForText(shown(act, ManifestFragment.class).getView(), "Road work");
    }

    @Test
    public void aManifestWithoutALayoutShowsItsToolbar() throws Exception {
        ManifestActivity act = start(manifest("", "\"build\":{\"zero\":[],\"one\":[]}"));
        // With no layout key at all, the toolbar still shows the app title.
        waitForText(shown(act, ManifestFragment.class).getView(), "Test App");
    }

    /**
     * Depth-first search for the first ListBar, returning null when there is none.
     */
    private static ListBar listBar(View v) {
        if (v instanceof ListBar) return (ListBar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListBar found = listBar(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The same depth-first search as listBar, here for the first ViewFlipper, which holds the
     * slides.
     */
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
