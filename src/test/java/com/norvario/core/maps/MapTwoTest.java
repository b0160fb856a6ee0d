/*
 * Tests the default map feature (type 4 with no subtype) against a served feed object whose data
 * holds pin types, tags, county and city filters, and points built from PIN. Tests open the map or
 * list tab of MapFragment2, then use markers, rows, the Search & Filter dialog, the legend, pin
 * placing and the detail star, and check the markers, list texts, fragments or requests that
 * follow. App dialogs are read through OCVDialog.currentDialog and laid out by shownDialog so that
 * their spinners and lists have rows.
 */
package com.norvario.core.maps;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.map_2.MapDetailViewFragment2;
import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.features.map_2.MapListFragment2;
import com.norvario.core.features.map_2.MapViewFragment2;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The default map (type 4): pins of the feed on the map and in the list, the list's filter, a pin's detail. */
public class MapTwoTest extends MapsTest {

    /**
     * Placeholders in order: title, address, latitude, pinType key, the contents of the tags array
     * (an empty string gives no tags), and pinID; every pin is in county A and city X at longitude
     * -85.2.
     */
    private static final String PIN = "{\"title\":\"%s\",\"description\":\"\",\"address\":\"%s\",\"latitude\":\"%s\","
            + "\"longitude\":\"-85.2\",\"pinType\":\"%s\",\"primaryFilter\":\"A\",\"secondaryFilter\":\"X\",\"tags\":[%s],"
            + "\"startDate\":0,\"endDate\":0,\"pinID\":\"%s\"}";

    private ManifestActivity openMap(String... pins) throws Exception {
        return openMap(false, pins);
    }

    /**
     * Serves a feed with tag t1, pin types k1 Parks and k2 Trails, county A holding city X, the
     * given points, and showsWeatherRadar set from radar, then opens type 4 on it with no subtype.
     */
    private ManifestActivity openMap(boolean radar, String... pins) throws Exception {
        serve("cdn.content.example/feeds/places.json", "{\"data\":{\"showsWeatherRadar\":" + radar + ",\"tags\":[\"t1\"],"
                + "\"pinTypes\":{\"k1\":{\"title\":\"Parks\",\"color\":\"green\",\"icon\":\"tree\"},"
                + "\"k2\":{\"title\":\"Trails\",\"color\":\"purple\",\"icon\":\"car\"}},\"filterPrimary\":{\"title\":\"County\",\"items\":[\"A\"]},\"filterSecondary\":{\"title\":\"City\",\"items\":{\"A\":[\"X\"]}},"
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
        // Waits for the address, since the detail may fill in its text after the fragment is
        // shown.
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

        // The camera's visible region must cover both pins: latitudes 35.1 and 35.3 and longitude
        // -85.2 lie strictly inside it.
        LatLngBounds area = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(area.toString(), area.southwest.latitude < 35.1 && area.northeast.latitude > 35.3
                && area.southwest.longitude < -85.2 && area.northeast.longitude > -85.2);
        // The radar image must be requested for that same area: one request to the radar host
        // carries maxlat equal to the region's north edge and minlon equal to its west edge, each
        // as String.valueOf of the double.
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
        // k9 is not among the feed's pin types, yet markers for both pins must be found.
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
        // Index 0 of the tag spinner is t1, the only tag; ticking it and searching keeps Oak Park,
        // which has t1, and drops the untagged Elm Park.
        SpinnerAdapter tags = ((AppCompatSpinner) dialog.findViewById(R.id.map_search_tags_select)).getAdapter();
        ((CheckBox) tags.getDropDownView(0, null, new FrameLayout(act)).findViewById(R.id.spinner_checkbox)).performClick();
        dialog.findViewById(R.id.map_search).performClick();
        // Lets the search finish before the list is read.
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

    /** The dialog on top once shown, laid out so its lists bind their rows. */
    private static View shownDialog() {
        waitFor("a dialog", () -> OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing());
        // The width is exactly 1080 while the height is capped at 4000 and then taken from the
        // measure, so the decor is laid out at its own height.
        View decor = OCVDialog.currentDialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        return decor;
    }

    /** Runs the list's Search & Filter dialog with the keyword and the favourites switch; returns the list's texts. */
    private static java.util.List<String> search(View listTab, String keyword, boolean favourites) {
        listTab.findViewById(R.id.pin_search_button).performClick();
        View dialog = shownDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.search)).setText(keyword);
        ((androidx.appcompat.widget.SwitchCompat) dialog.findViewById(R.id.map_search_favorites)).setChecked(favourites);
        // Submits the dialog, then lets the filter run before the list rows are read.
        dialog.findViewById(R.id.map_search).performClick();
        waitFor("the search", () -> true);
        return texts(list(listTab, R.id.map_list));
    }

    @Test
    public void aRowWhosePinNamesAFeatureRunsThatFeature() throws Exception {
        // One point whose extra.featureID is g, the id of a notes feature (type 23) in the
        // manifest below.
        serve("cdn.content.example/feeds/places.json", "{\"data\":{\"pinTypes\":{\"k1\":{\"title\":\"Parks\",\"color\":\"green\",\"icon\":\"tree\"}},"
                + "\"points\":[{\"title\":\"Notes\",\"latitude\":\"35.1\",\"longitude\":\"-85.2\",\"pinType\":\"k1\",\"pinID\":\"1\","
                + "\"extra\":{\"featureID\":\"g\"}}]}}");
        // openToFeature f makes the app start on the Places map rather than on home.
        ManifestActivity act = start(manifest("\"f\":{\"title\":\"Places\",\"type\":\"4\",\"url\":\"https://cdn.content.example/feeds/places.json\"},"
                + "\"g\":{\"title\":\"My Notes\",\"type\":\"23\"}", "\"openToFeature\":\"f\""));
        View root = child(shown(act, MapFragment2.class), MapListFragment2.class).getView();
        RecyclerView rows = list(root, R.id.map_list);
        waitFor("the row", () -> rows.getChildCount() == 1);
        // Tapping the row runs feature g, so NotesFragment must come on top.
        rows.getChildAt(0).performClick();
        shown(act, com.norvario.core.features.notes.NotesFragment.class);
    }

    @Test
    public void theSearchKeepsPinsWhoseNameHoldsTheText() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"),
                String.format(PIN, "Elm Park", "", "35.3", "k1", "", "2"));
        View root = child(shown(act, MapFragment2.class), MapListFragment2.class).getView();
        // Lower-case elm matches Elm Park but not Oak Park.
        java.util.List<String> rows = search(root, "elm", false);
        assertTrue(rows.toString(), rows.contains("Elm Park") && !rows.contains("Oak Park"));
    }

    @Test
    public void theLegendNamesEachPinType() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"));
        // The list tab's pin_zoom_button opens the legend dialog.
        child(shown(act, MapFragment2.class), MapListFragment2.class).getView().findViewById(R.id.pin_zoom_button).performClick();
        // Trails is listed although no pin uses k2, so the legend follows the feed's pinTypes
        // rather than the pins shown.
        assertTrue(texts(shownDialog()).toString(), texts(shownDialog()).containsAll(Arrays.asList("Legend", "Parks", "Trails")));
    }

    @Test
    public void aFavouriteIsKeptForTheNextStartAndFoundByTheFavouritesSearch() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"),
                String.format(PIN, "Elm Park", "", "35.3", "k1", "", "2"));
        GoogleMap map = map(child(shown(act, MapFragment2.class), MapViewFragment2.class).getView(), R.id.map_view2);
        map.performMarkerClick(marker(map, "Elm Park"));
        shown(act, MapDetailViewFragment2.class);
        androidx.appcompat.widget.Toolbar bar = act.findViewById(R.id.toolbar);
        waitFor("the star", () -> bar.getMenu().findItem(R.id.menu_map_detail_star) != null);
        // Stars Elm Park once the star item has appeared on the toolbar.
        bar.getMenu().performIdentifierAction(R.id.menu_map_detail_star, 0);
        act.onBackPressed();
        shown(act, MapFragment2.class);

        // A second launch in the same test, with the star still stored, must find Elm Park through
        // the favourites search.
        ManifestActivity again = launch();
        View root = child(shown(again, MapFragment2.class), MapListFragment2.class).getView();
        // An empty keyword with favourites on keeps only the starred pins.
        java.util.List<String> rows = search(root, "", true);
        assertTrue(rows.toString(), rows.contains("Elm Park") && !rows.contains("Oak Park"));
    }

    @Test
    public void aPinPlacedByLatitudeAndLongitudeShowsThere() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"));
        View root = child(shown(act, MapFragment2.class), MapViewFragment2.class).getView();
        GoogleMap map = map(root, R.id.map_view2);
        marker(map, "Oak Park");
        root.findViewById(R.id.pin_place_button).performClick();
        // Choosing placement by latitude and longitude opens an AlertDialog, which is found as
        // Robolectric's latest dialog rather than through OCVDialog.
        shownDialog().findViewById(R.id.pin_placement_latlong).performClick();
        waitFor("the lat/lng dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        // The fields are taken in view order: the first gets the latitude and the second the
        // longitude.
        edits(ask.getWindow().getDecorView(), fields);
        fields.get(0).setText("36.5");
        fields.get(1).setText("-86.25");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming adds a marker titled User Pin at exactly 36.5, -86.25, and Oak Park's marker
        // stays on the map.
        assertEquals(new LatLng(36.5, -86.25), marker(map, "User Pin").getPosition());
        marker(map, "Oak Park");
    }

    /**
     * Collects EditTexts depth-first, a parent before its children and the children in index
     * order, so the fields come out in layout order.
     */
    private static void edits(View v, java.util.List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void theMapsSearchByPinTypeKeepsOnlyThosePins() throws Exception {
        ManifestActivity act = openMap(String.format(PIN, "Oak Park", "", "35.1", "k1", "", "1"),
                String.format(PIN, "Elm Trail", "", "35.3", "k2", "", "2"));
        View root = child(shown(act, MapFragment2.class), MapViewFragment2.class).getView();
        GoogleMap map = map(root, R.id.map_view2);
        waitFor("two pins", () -> map.getMarkers().size() == 2);
        root.findViewById(R.id.pin_search_button).performClick();
        SpinnerAdapter types = ((AppCompatSpinner) shownDialog().findViewById(R.id.map_search_type_select)).getAdapter();
        // The type spinner lists the feed's pin types; index 1 is Trails, which the next line
        // checks before its box is ticked.
        View trails = types.getDropDownView(1, null, new FrameLayout(act));
        assertTrue(texts(trails).toString(), texts(trails).contains("Trails"));
        ((CheckBox) trails.findViewById(R.id.spinner_checkbox)).performClick();
        shownDialog().findViewById(R.id.map_search).performClick();
        // After a search by Trails, only Elm Trail, of type k2, keeps its marker.
        waitFor("one pin", () -> map.getMarkers().size() == 1);
        assertEquals("Elm Trail", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void aCityChosenInOneCountyLeavesTheOtherCountysPinsInTheList() throws Exception {
        // Pins here carry their own county and city: Oak Park is A/X, Elm Park is B/Z, and Ash
        // Park is B/W.
        String pin = "{\"title\":\"%s\",\"latitude\":\"35.1\",\"longitude\":\"-85.2\",\"pinType\":\"k1\",\"primaryFilter\":\"%s\","
                + "\"secondaryFilter\":\"%s\",\"pinID\":\"%s\"}";
        serve("cdn.content.example/feeds/places.json", "{\"data\":{\"pinTypes\":{\"k1\":{\"title\":\"Parks\",\"color\":\"green\",\"icon\":\"tree\"}},"
                + "\"filterPrimary\":{\"title\":\"County\",\"items\":[\"A\",\"B\"]},\"filterSecondary\":{\"title\":\"City\",\"items\":{\"A\":[\"X\"],\"B\":[\"W\",\"Z\"]}},"
                + "\"points\":[" + String.format(pin, "Oak Park", "A", "X", "1") + "," + String.format(pin, "Elm Park", "B", "Z", "2") + ","
                + String.format(pin, "Ash Park", "B", "W", "3") + "]}}");
        ManifestActivity act = open("4", "https://cdn.content.example/feeds/places.json", null, null);
        View root = child(shown(act, MapFragment2.class), MapListFragment2.class).getView();
        root.findViewById(R.id.pin_search_button).performClick();
        View dialog = shownDialog();
        SpinnerAdapter counties = ((AppCompatSpinner) dialog.findViewById(R.id.map_search_county_select)).getAdapter();
        // Ticks both counties, A at index 0 and B at index 1.
        for (int i = 0; i < 2; i++) ((CheckBox) counties.getDropDownView(i, null, new FrameLayout(act)).findViewById(R.id.spinner_checkbox)).performClick();
        // Index 2 of the city spinner is Z, as the next line checks; with both counties ticked the
        // cities follow the feed's order X, W, Z.
        View z = ((AppCompatSpinner) dialog.findViewById(R.id.map_search_city_select)).getAdapter().getDropDownView(2, null, new FrameLayout(act));
        assertEquals(Collections.singletonList("Z"), texts(z));
        ((CheckBox) z.findViewById(R.id.spinner_checkbox)).performClick();
        dialog.findViewById(R.id.map_search).performClick();
        waitFor("the search", () -> true);
        java.util.List<String> rows = texts(list(root, R.id.map_list));
        // Choosing only Z narrows county B to Elm Park and drops Ash Park, while county A, with
        // none of its cities chosen, keeps Oak Park.
        assertTrue(rows.toString(), rows.contains("Oak Park") && rows.contains("Elm Park") && !rows.contains("Ash Park"));
    }
}
