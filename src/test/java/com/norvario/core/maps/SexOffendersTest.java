/*
 * Drives the sex-offender registry feature from a served feed with two offenders, through its map
 * tab, an offender's detail screen and the tip form that the detail opens. Each test grants
 * location permission, then starts the app through openRegistry, which also sets whether the
 * device has a GPS fix. Detail screens are reached by clicking a pin's info window on the map tab.
 * They are checked for the distance line, stepping between offenders and the prefilled tip. The
 * helpers at the end walk the view tree so that a form's edit fields can be read in order.
 */
package com.norvario.core.maps;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.sex_offenders.SexOffendersDetailFragment;
import com.norvario.core.features.sex_offenders.SexOffendersFragment;
import com.norvario.core.features.sex_offenders.SexOffendersMapFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sex offenders (type 14): the registry on a map, an offender's detail with the distance from the user. */
public class SexOffendersTest extends MapsTest {

    /**
     * County centre plus a "flat" list of two offenders. Only John Roe has an image. The tests
     * rely on the list order (John first, Jane second) for next/previous stepping and on each
     * pin's coordinates for the distance and marker-position checks.
     */
    private static final String FEED = "{\"data\":{\"county\":{\"title\":\"Demo County\",\"latitude\":35.0,\"longitude\":-85.0},"
            + "\"flat\":[{\"title\":\"John Roe\",\"subtitle\":\"Tier II Sex Offender\",\"address\":\"9 Elm St\",\"latitude\":35.1,"
            + "\"longitude\":-85.2,\"images\":[\"https://cdn.content.example/x.png\"],\"content\":\"<p>x</p>\"},"
            + "{\"title\":\"Jane Doe\",\"subtitle\":\"Tier I Sex Offender\",\"address\":\"4 Oak Ave\",\"latitude\":35.3,"
            + "\"longitude\":-85.4,\"images\":[],\"content\":\"<p>y</p>\"}]}}";

    /**
     * Runs before every test, so the feature never stops to ask for location permission. Both fine
     * and coarse are granted.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The GPS provider is enabled only when a fix is given, and that fix becomes its last known
     * location; passing null leaves the device with no location at all. The extra keys point the
     * tip button at form 9 and name "offender" as the field to autofill with the offender's name.
     */
    private ManifestActivity openRegistry(Location fix) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
        if (fix != null) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        serve("cdn.content.example/feeds/offenders.json", FEED);
        return open("14", "https://cdn.content.example/feeds/offenders.json", "\"formDetailID\":\"9\",\"formAutofillFieldID\":\"offender\"", null);
    }

    /** Opens John Roe's detail from his pin's info window, with the device at 35.0,-85.2. */
    private SexOffendersDetailFragment openJohnRoe(ManifestActivity act) {
        // The map lives in a child fragment of the registry screen, so the parent is found first
        // and its map tab is looked up inside it.
        GoogleMap map = map(child(shown(act, SexOffendersFragment.class), SexOffendersMapFragment.class).getView(), R.id.map_view);
        map.performInfoWindowClick(marker(map, "John Roe"));
        SexOffendersDetailFragment detail = shown(act, SexOffendersDetailFragment.class);
        waitForText(detail.getView(), "John Roe");
        return detail;
    }

    /**
     * Builds a GPS fix at the given coordinates to hand to openRegistry.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void anOffendersDetailTellsTheDistanceFromTheUser() throws Exception {
        // The fix shares John Roe's longitude (-85.2), so the expected distance comes only from
        // the 0.1 degree latitude gap, roughly 11 km.
        ManifestActivity act = openRegistry(at(35.0, -85.2));
        View mapTab = child(shown(act, SexOffendersFragment.class), SexOffendersMapFragment.class).getView();
        GoogleMap map = map(mapTab, R.id.map_view);
        map.performInfoWindowClick(marker(map, "John Roe"));

        View root = shown(act, SexOffendersDetailFragment.class).getView();
        float[] metres = new float[1];
        // The expected text is computed the same way the screen would: distanceBetween fills
        // metres[0]; multiplying by 0.000621371 converts metres to miles; the result is formatted
        // with two decimals in the default locale.
        Location.distanceBetween(35.0, -85.2, 35.1, -85.2, metres);
        waitForText(root, "Your distance from this location: " + String.format("%.2f", 0.000621371 * metres[0]) + " miles");
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("John Roe", "Tier II Sex Offender", "9 Elm St")));
    }

    @Test
    public void withNoFixTheUserIsToldSoInsteadOfBeingPlacedAtZero() throws Exception {
        ManifestActivity act = openRegistry(null);
        View mapTab = child(shown(act, SexOffendersFragment.class), SexOffendersMapFragment.class).getView();
        GoogleMap map = map(mapTab, R.id.map_view);
        // Waits for the pins to load before tapping, so the tap happens on a populated map.
        marker(map, "John Roe");
        // With no fix, the centre-me button must show a toast and must not move the camera to
        // latitude 0, longitude 0.
        mapTab.findViewById(R.id.center_me_button).performClick();
        waitFor("the tap", () -> true);
        assertEquals("Couldn't get your location!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(new LatLng(0, 0), map.getCameraPosition().target);

        // Clears the earlier toast so that the wait below can only pass on a toast raised by the
        // detail screen itself.
        ShadowToast.reset();
        map.performInfoWindowClick(marker(map, "John Roe"));
        View root = shown(act, SexOffendersDetailFragment.class).getView();
        waitFor("the toast", () -> "Couldn't get your location!".equals(ShadowToast.getTextOfLatestToast()));
        // Without a location, no line starting with "Your distance" may be shown; the full text
        // list goes into the failure message.
        assertTrue(texts(root).toString(), texts(root).stream().noneMatch(t -> t.startsWith("Your distance")));
    }

    @Test
    public void nextAndPreviousStepThroughTheOffendersAndWrapAround() throws Exception {
        ManifestActivity act = openRegistry(at(35.0, -85.2));
        View root = openJohnRoe(act).getView();
        GoogleMap map = map(root, R.id.map_view);
        // The detail screen has its own map, showing only the current offender's pin.
        waitFor("John Roe's pin", () -> map.getMarkers().size() == 1);

        // Next moves from the first offender to the second; the single pin must move to Jane Doe's
        // coordinates rather than a second pin being added.
        root.findViewById(R.id.next_container).performClick();
        waitForText(root, "Jane Doe");
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList("Tier I Sex Offender", "4 Oak Ave")));
        assertEquals(new LatLng(35.3, -85.4), map.getMarkers().get(0).getPosition());
        // A second Next from the last offender wraps round to the first, since the feed holds only
        // two.
        root.findViewById(R.id.next_container).performClick();
        waitForText(root, "John Roe");
        // Previous from the first offender wraps round to the last, and the map still carries
        // exactly one marker.
        root.findViewById(R.id.last_container).performClick();
        waitForText(root, "Jane Doe");
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void aTipIsSubmittedWithTheOffendersName() throws Exception {
        // Form 9 has two required fields: "offender" (type 0), which the detail screen should
        // prefill, and "seen" (type 1), which the test types into.
        serve("cdn.appdata.example/apps/demoapp/public/form_9.json", "{\"title\":\"Tip\",\"active\":1,\"sections\":[{\"title\":\"Tip\","
                + "\"fields\":[{\"fieldID\":\"offender\",\"type\":0,\"subtype\":0,\"optional\":0,\"title\":\"Offender\"},"
                + "{\"fieldID\":\"seen\",\"type\":1,\"optional\":0,\"title\":\"What did you see?\"}]}]}");
        ManifestActivity act = openRegistry(at(35.0, -85.2));
        // The tip button opens FormFragment for the formDetailID given in openRegistry.
        openJohnRoe(act).getView().findViewById(R.id.cv_submit_tip).performClick();
        View form = shown(act, FormFragment.class).getView();
        waitFor("the form", () -> fields(form).size() == 2);
        // Field order follows the view tree, so index 0 is the "offender" field and index 1 is
        // "seen".
        assertEquals("John Roe", fields(form).get(0).getText().toString());
        fields(form).get(1).setText("A car parked at the school");
        form.findViewById(R.id.form_submit).performClick();

        // The success toast is the signal that the submission reached the server; only then is the
        // stored file read.
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The served submission is read back from the content directory. Its "answers" object maps
        // each fieldID to the submitted text.
        JSONObject answers = new JSONObject(new String(Files.readAllBytes(
                content.resolve("api.forms.example/submissions/demoapp/9/1.json")), "UTF-8")).getJSONObject("answers");
        assertEquals("John Roe", answers.getString("offender"));
        assertEquals("A car parked at the school", answers.getString("seen"));
    }

    /** The form's shown edit fields, in order, once its lists are laid out. */
    private static List<EditText> fields(View form) {
        List<EditText> out = new ArrayList<>();
        collectFields(form, out);
        return out;
    }

    private static void collectFields(View v, List<EditText> out) {
        // Hidden subtrees are skipped whole, so only fields a user could see are counted.
        if (v.getVisibility() != View.VISIBLE) return;
        // RecyclerView rows exist only after layout. Laying the list out at 1080x4000 before
        // walking its children binds the rows, so their EditTexts are found.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 4000);
        }
        // Adds the view before its children, giving depth-first order that matches the on-screen
        // order.
        if (v instanceof EditText) out.add((EditText) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collectFields(((ViewGroup) v).getChildAt(i), out);
    }
}
