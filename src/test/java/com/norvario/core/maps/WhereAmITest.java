package com.norvario.core.maps;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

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

    private LocationManager lm;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void theDevicesFixIsShownWithItsAddress() throws Exception {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "100 Market St, Chattanooga, TN");
        address.setLatitude(35.0401);
        address.setLongitude(-85.3101);
        TestGeocoder.PLACES.clear();
        TestGeocoder.PLACES.add(address);
        ManifestActivity act = open("7", null, null, null);
        View root = shown(act, WhereAmIFragment.class).getView();
        GoogleMap map = map(root, R.id.where_am_i_map);
        elapse(300);
        shadowOf(lm).simulateLocation(at(35.04, -85.31));

        waitForText(root, "100 Market St, Chattanooga, TN");
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList("35.04", "-85.31")));
        assertEquals(new LatLng(35.04, -85.31), marker(map, "100 Market St, Chattanooga, TN").getPosition());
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
        waitFor("the tap", () -> true);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }
}
