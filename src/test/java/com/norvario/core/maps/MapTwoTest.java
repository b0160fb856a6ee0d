package com.norvario.core.maps;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.map_2.MapDetailViewFragment2;
import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.features.map_2.MapListFragment2;
import com.norvario.core.features.map_2.MapViewFragment2;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The default map (type 4): pins of the feed on the map and in the list, the list's filter, a pin's detail. */
public class MapTwoTest extends MapsTest {

    private static final String PIN = "{\"title\":\"%s\",\"description\":\"\",\"address\":\"%s\",\"latitude\":\"%s\","
            + "\"longitude\":\"-85.2\",\"pinType\":\"%s\",\"primaryFilter\":\"A\",\"secondaryFilter\":\"X\",\"tags\":[%s],"
            + "\"startDate\":0,\"endDate\":0,\"pinID\":\"%s\"}";

    private ManifestActivity openMap(String... pins) throws Exception {
        return openMap(false, pins);
    }

    private ManifestActivity openMap(boolean radar, String... pins) throws Exception {
        serve("cdn.content.example/feeds/places.json", "{\"data\":{\"showsWeatherRadar\":" + radar + ",\"tags\":[\"t1\"],"
                + "\"pinTypes\":{\"k1\":{\"title\":\"Parks\",\"color\":\"green\",\"icon\":\"tree\"}},"
                + "\"filterPrimary\":{\"title\":\"County\",\"items\":[\"A\"]},\"filterSecondary\":{\"title\":\"City\",\"items\":{\"A\":[\"X\"]}},"
                + "\"points\":[" + String.join(",", pins) + "]}}");
        return open("4", "https://cdn.content.example/feeds/places.json", null, null);
    }

    @Test
    public void pinsOfTheFeedOpenTheirDetail() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "1 Main St", "35.1", "k1", "\"t1\"", "1"),
                String.format(PIN, "Elm Park", "2 Main St", "35.3", "k1", "", "2"));
        MapViewFragment2 mapTab = child(shown(act, MapFragment2.class), MapViewFragment2.class);
        GoogleMap map = map(mapTab.getView(), R.id.map_view2);
        waitFor("two pins", () -> map.getMarkers().size() == 2);

        map.performMarkerClick(marker(map, "Oak Park"));
        View root = shown(act, MapDetailViewFragment2.class).getView();
        waitForText(root, "1 Main St");
        assertTrue(texts(root).toString(), texts(root).contains("Oak Park"));
    }

    @Test
    public void theWeatherRadarLiesOverTheAreaThePinsShow() throws Exception {
        ManifestActivity act = openMap(true, String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"),
                String.format(PIN, "Elm Park", "", "35.3", "k1", "", "2"));
        View root = child(shown(act, MapFragment2.class), MapViewFragment2.class).getView();
        GoogleMap map = map(root, R.id.map_view2);
        waitFor("two pins", () -> map.getMarkers().size() == 2);
        ImageView radar = root.findViewById(R.id.map_radar);
        assertEquals(View.VISIBLE, radar.getVisibility());

        LatLngBounds area = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(area.toString(), area.southwest.latitude < 35.1 && area.northeast.latitude > 35.3
                && area.southwest.longitude < -85.2 && area.northeast.longitude > -85.2);
        waitFor("the radar of that area", () -> {
            for (ContentServer.Request r : server.requests) {
                if ("radblast.wunderground.com".equals(r.host) && r.param("maxlat").equals(String.valueOf(area.northeast.latitude))
                        && r.param("minlon").equals(String.valueOf(area.southwest.longitude))) return true;
            }
            return false;
        });
        waitFor("the radar image", () -> radar.getDrawable() != null);
    }

    @Test
    public void aPinOfAnUnknownTypeStillShowsWithTheOthers() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"),
                String.format(PIN, "Elm Park", "", "35.3", "k9", "", "2"));
        GoogleMap map = map(child(shown(act, MapFragment2.class), MapViewFragment2.class).getView(), R.id.map_view2);
        marker(map, "Oak Park");
        marker(map, "Elm Park");
    }

    @Test
    public void theListsTagFilterLeavesOutPinsWithoutTheTag() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "\"t1\"", "1"),
                String.format(PIN, "Elm Park", "", "35.3", "k1", "", "2"));
        View root = child(shown(act, MapFragment2.class), MapListFragment2.class).getView();
        root.findViewById(R.id.pin_search_button).performClick();
        waitFor("the search dialog", () -> OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing());
        Dialog dialog = OCVDialog.currentDialog;
        SpinnerAdapter tags = ((AppCompatSpinner) dialog.findViewById(R.id.map_search_tags_select)).getAdapter();
        ((CheckBox) tags.getDropDownView(0, null, new FrameLayout(act)).findViewById(R.id.spinner_checkbox)).performClick();
        dialog.findViewById(R.id.map_search).performClick();
        waitFor("the search", () -> true);
        list(root, R.id.map_list);
        assertTrue(texts(root.findViewById(R.id.map_list)).toString(), texts(root.findViewById(R.id.map_list)).contains("Oak Park"));
        assertTrue(texts(root.findViewById(R.id.map_list)).toString(), !texts(root.findViewById(R.id.map_list)).contains("Elm Park"));
    }

    @Test
    public void theFastScrollerShowsTheLetterOfTheRowItReaches() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Apple Park", "", "35.1", "k1", "", "1"),
                String.format(PIN, "Pear Park", "", "35.3", "k1", "", "2"));
        View root = child(shown(act, MapFragment2.class), MapListFragment2.class).getView();
        list(root, R.id.map_list);
        root.findViewById(R.id.map_fast_scroller).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Collections.singletonList("A"), texts(root.findViewById(R.id.map_fast_scroller_section_title_indicator)));
    }
}
