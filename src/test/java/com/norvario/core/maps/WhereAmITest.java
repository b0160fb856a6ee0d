package com.norvario.core.maps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.R;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where am I (type 7): the device's fix on the map with its address and coordinates. */
@Config(shadows = TestGeocoder.class)
public class WhereAmITest extends MapsTest {

    /**
     * Set in grantLocation before every test; shadowOf(lm) is how each test turns the provider on
     * or off and pushes fixes.
     */
    private LocationManager lm;

    @Before
    public void grantLocation() {
        // Granted on the application shadow before any activity opens, so the screen's permission
        // check already passes when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix carries a
     * current age on either clock.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /**
     * Each address goes into the static TestGeocoder.PLACES list; its coordinates lie near, but
     * not exactly on, the fix that at() reports.
     */
    private static void place(String line, double lat, double lon) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        TestGeocoder.PLACES.add(address);
    }

    /** Opens Where am I with the device at 35.04,-85.31 and waits until its address is shown. */
    private View openAtMarketSt(ManifestActivity[] act) throws Exception {
        // GPS must be enabled before opening; with it off the screen shows the settings prompt
        // instead, as the last test checks.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // PLACES is static, so addresses seeded by an earlier test would otherwise still be there.
        TestGeocoder.PLACES.clear();
        place("100 Market St, Chattanooga, TN", 35.0401, -85.3101);
        place("200 Broad St, Chattanooga, TN", 35.0501, -85.3001);
        act[0] = open("7", null, null, null);
        View root = shown(act[0], WhereAmIFragment.class).getView();
        map(root, R.id.where_am_i_map);
        // Time is advanced before the fix is simulated, so the screen has registered for updates
        // and receives the fix.
        elapse(300);
        shadowOf(lm).simulateLocation(at(35.04, -85.31));
        waitForText(root, "100 Market St, Chattanooga, TN");
        return root;
    }

    @Test
    public void theDevicesFixIsShownWithItsAddress() throws Exception {
        View root = openAtMarketSt(new ManifestActivity[1]);
        // The coordinates appear as plain double strings, for example 35.04 prints as "35.04".
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList("35.04", "-85.31")));
        // The marker titled with the address sits at the device's fix, not at the geocoded point
        // 35.0401,-85.3101.
        assertEquals(new LatLng(35.04, -85.31), marker(map(root, R.id.where_am_i_map), "100 Market St, Chattanooga, TN").getPosition());
    }

    @Test
    public void theSharedTextHoldsTheCoordinates() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        openAtMarketSt(act).findViewById(R.id.where_am_i_share).performClick();
        // The share click starts a chooser, and the SEND intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(act[0]).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lat: 35.04, Long: -85.31", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRefreshShowsTheNewFixWithItsOnePin() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        View root = openAtMarketSt(act);
        Toolbar bar = act[0].findViewById(R.id.toolbar);
        // The refresh item appears only after the toolbar menu has been built, so the test waits
        // for it before invoking the action.
        waitFor("the refresh item", () -> bar.getMenu().findItem(R.id.menu_whereami_refresh) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_whereami_refresh, 0);
        elapse(1000);
        shadowOf(lm).simulateLocation(at(35.05, -85.30));

        waitForText(root, "200 Broad St, Chattanooga, TN");
        // -85.30 is shown as "-85.3" because a double's string form drops the trailing zero.
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList("35.05", "-85.3")));
        GoogleMap map = map(root, R.id.where_am_i_map);
        // Exactly one marker after the refresh: the earlier fix's pin does not remain beside the
        // new one.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(35.05, -85.30), marker(map, "200 Broad St, Chattanooga, TN").getPosition());
    }

    @Test
    public void withLocationOffTheUserIsSentToSettings() throws Exception {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ManifestActivity act = open("7", null, null, null);
        shown(act, WhereAmIFragment.class);
        waitFor("the settings prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(prompt).toString(), texts(prompt).contains(act.getString(R.string.device_location_needed)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this adds only what a single pass of waitFor does
        // after the tap.
        waitFor("the tap", () -> true);
        // The dialog's positive button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }
}
