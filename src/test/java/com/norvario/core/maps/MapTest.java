/*
 * Tests the classic map feature, opened as type 4 with subtype v3, against a served JSON array of
 * items built from ITEM. Each test serves the feed, waits for markers on the Google map, then
 * clicks markers, detail rows, the fast scroller or a toolbar item and checks the detail fragment,
 * the marker set or the intents started.
 */
package com.norvario.core.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.norvario.core.R;
import com.norvario.core.features.map.MapDetailViewFragment;
import com.norvario.core.features.map.MapFragment;
import com.norvario.core.features.map.MapListFragment;
import com.norvario.core.features.map.MapViewFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classic map (type 4, subtype v3): pins from the feed, a pin's detail. */
public class MapTest extends MapsTest {

    /**
     * Placeholders in order: latitude, address, title, pinID, and extra JSON members, which must
     * begin with a comma because they are appended after type inside the object; longitude is
     * always -85.2.
     */
    private static final String ITEM = "{\"latitude\":\"%s\",\"longitude\":\"-85.2\",\"address\":\"%s\",\"title\":\"%s\","
            + "\"subtitle\":\"\",\"description\":\"\",\"status\":\"\",\"directions\":true,\"startDate\":0,\"endDate\":0,"
            + "\"pinID\":\"%s\",\"facebookLink\":\"\",\"twitterHandle\":\"\",\"type\":{\"pin\":\"green\",\"title\":\"Parks\"}%s}";

    /**
     * Serves the items as one JSON array and opens the map on that feed with subtype v3.
     */
    private ManifestActivity openMap(String... items) throws Exception {
        serve("cdn.content.example/feeds/parks.json", "[" + String.join(",", items) + "]");
        return open("4", "https://cdn.content.example/feeds/parks.json", "\"subtypes\":[\"v3\"]", null);
    }

    @Test
    public void pinsOfTheFeedOpenTheirDetail() throws Exception {
        ManifestActivity act = openMap(
                String.format(ITEM, "35.1", "1 Main St", "Oak Park", "1", ",\"phone\":[{\"name\":\"Office\",\"number\":\"555\"}]"),
                String.format(ITEM, "35.3", "", "Elm Park", "2", ""),
                String.format(ITEM, "0", "", "Nowhere", "3", ""));
        MapFragment frag = shown(act, MapFragment.class);
        MapViewFragment mapTab = child(frag, MapViewFragment.class);
        GoogleMap map = map(mapTab.getView(), R.id.map_view);
        // Three items are served but only two markers are expected, because the third has latitude
        // 0 and is left off the map.
        waitFor("two pins", () -> map.getMarkers().size() == 2);

        map.performMarkerClick(marker(map, "Oak Park"));
        MapDetailViewFragment detail = shown(act, MapDetailViewFragment.class);
        View root = detail.getView();
        list(root, R.id.map_detail_list);
        // A phone entry shows as its name, a spaced colon and its number, here "Office : 555".
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList("Oak Park", "1 Main St", "Office : 555")));
        assertEquals("Oak Park", ((android.widget.TextView) root.findViewById(R.id.map_detail_title)).getText().toString());
    }

    @Test
    public void aLinkRowIsLabelledWithTheLinkName() throws Exception {
        ManifestActivity act = openMap(String.format(ITEM, "35.1", "", "Oak Park", "1",
                ",\"links\":[{\"name\":\"Website\",\"link\":\"https://parks.example\"}]"));
        GoogleMap map = map(child(shown(act, MapFragment.class), MapViewFragment.class).getView(), R.id.map_view);
        map.performMarkerClick(marker(map, "Oak Park"));
        View root = shown(act, MapDetailViewFragment.class).getView();
        list(root, R.id.map_detail_list);
        // A link row uses the same name-colon-value form as a phone row.
        assertTrue(texts(root).toString(), texts(root).contains("Website : https://parks.example"));
    }

    @Test
    public void theFastScrollerShowsTheLetterOfTheRowItReaches() throws Exception {
        ManifestActivity act = openMap(String.format(ITEM, "35.1", "", "Apple Park", "1", ""),
                String.format(ITEM, "35.3", "", "Pear Park", "2", ""));
        View root = child(shown(act, MapFragment.class), MapListFragment.class).getView();
        list(root, R.id.map_list);
        View scroller = root.findViewById(R.id.map_fast_scroller);
        // A press at the top of the scroller, y 0, reaches the first row; with Apple Park and Pear
        // Park as rows, the indicator must show A.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(java.util.Collections.singletonList("A"),
                texts(root.findViewById(R.id.map_fast_scroller_section_title_indicator)));
    }

    @Test
    public void theSearchKeepsOnlyMatchingPinsOnTheMapAndInTheResults() throws Exception {
        ManifestActivity act = openMap(String.format(ITEM, "35.1", "", "Oak Park", "1", ""),
                String.format(ITEM, "35.3", "", "Elm Park", "2", ""));
        View root = child(shown(act, MapFragment.class), MapViewFragment.class).getView();
        GoogleMap map = map(root, R.id.map_view);
        waitFor("two pins", () -> map.getMarkers().size() == 2);
        ((EditText) root.findViewById(R.id.search_edit_text)).setText("elm");
        // Lower-case elm matches Elm Park, so the map drops Oak Park's marker and the results list
        // keeps only Elm Park.
        waitFor("one pin", () -> map.getMarkers().size() == 1);
        assertEquals("Elm Park", map.getMarkers().get(0).getTitle());
        java.util.List<String> results = texts(list(root, R.id.map_search_results));
        assertTrue(results.toString(), results.contains("Elm Park") && !results.contains("Oak Park"));
    }

    @Test
    public void theToggleGathersNearbyPinsIntoOneCluster() throws Exception {
        // All five items share one position, so clustering must turn five markers into one.
        ManifestActivity act = openMap(String.format(ITEM, "35.1", "", "A", "1", ""), String.format(ITEM, "35.1", "", "B", "2", ""),
                String.format(ITEM, "35.1", "", "C", "3", ""), String.format(ITEM, "35.1", "", "D", "4", ""),
                String.format(ITEM, "35.1", "", "E", "5", ""));
        GoogleMap map = map(child(shown(act, MapFragment.class), MapViewFragment.class).getView(), R.id.map_view);
        waitFor("five pins", () -> map.getMarkers().size() == 5);
        Toolbar bar = act.findViewById(R.id.toolbar);
        // The toggle appears in the toolbar only after the map is up, so the test waits for it
        // before invoking it.
        waitFor("the toggle", () -> bar.getMenu().findItem(R.id.menu_sex_offenders_toggle) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_sex_offenders_toggle, 0);
        waitFor("one cluster in " + map.getMarkers().size(), () -> map.getMarkers().size() == 1);
    }

    @Test
    public void theDetailsRowsOpenDirectionsCallAndMail() throws Exception {
        ManifestActivity act = openMap(String.format(ITEM, "35.1", "1 Main St", "Oak Park", "1",
                ",\"phone\":[{\"name\":\"Office\",\"number\":\"555\"}],\"email\":[{\"name\":\"Desk\",\"email\":\"a@parks.example\"}]"));
        GoogleMap map = map(child(shown(act, MapFragment.class), MapViewFragment.class).getView(), R.id.map_view);
        map.performMarkerClick(marker(map, "Oak Park"));
        View root = shown(act, MapDetailViewFragment.class).getView();
        root.findViewById(R.id.map_detail_address_link).performClick();
        // The address link starts a geo intent that queries the address, with its space encoded as
        // %20.
        assertEquals("geo:0,0?q=1%20Main%20St", shadowOf(act).getNextStartedActivity().getDataString());
        RecyclerView rows = list(root, R.id.map_detail_list);
        // For this item the email row comes first and the phone row second.
        rows.getChildAt(0).performClick();
        // The data string is decoded before the comparison, so only the address in the mailto
        // matters, not how it was encoded.
        assertEquals("mailto:a@parks.example", android.net.Uri.decode(shadowOf(act).getNextStartedActivity().getDataString()));
        rows.getChildAt(1).performClick();
        assertEquals("tel:555", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
