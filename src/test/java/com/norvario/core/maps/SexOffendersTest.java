package com.norvario.core.maps;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.R;
import com.norvario.core.features.sex_offenders.SexOffendersDetailFragment;
import com.norvario.core.features.sex_offenders.SexOffendersFragment;
import com.norvario.core.features.sex_offenders.SexOffendersMapFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sex offenders (type 14): the registry on a map, an offender's detail with the distance from the user. */
public class SexOffendersTest extends MapsTest {

    private static final String FEED = "{\"data\":{\"county\":{\"title\":\"Demo County\",\"latitude\":35.0,\"longitude\":-85.0},"
            + "\"flat\":[{\"title\":\"John Roe\",\"subtitle\":\"Tier II Sex Offender\",\"address\":\"9 Elm St\",\"latitude\":35.1,"
            + "\"longitude\":-85.2,\"images\":[\"https://cdn.content.example/x.png\"],\"content\":\"<p>x</p>\"}]}}";

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private ManifestActivity openRegistry(Location fix) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
        if (fix != null) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        serve("cdn.content.example/feeds/offenders.json", FEED);
        return open("14", "https://cdn.content.example/feeds/offenders.json", null, null);
    }

    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void anOffendersDetailTellsTheDistanceFromTheUser() throws Exception {
        ManifestActivity act = openRegistry(at(35.0, -85.2));
        View mapTab = child(shown(act, SexOffendersFragment.class), SexOffendersMapFragment.class).getView();
        GoogleMap map = map(mapTab, R.id.map_view);
        map.performInfoWindowClick(marker(map, "John Roe"));

        View root = shown(act, SexOffendersDetailFragment.class).getView();
        float[] metres = new float[1];
        Location.distanceBetween(35.0, -85.2, 35.1, -85.2, metres);
        waitForText(root, "Your distance from this location: " + String.format("%.2f", 0.000621371 * metres[0]) + " miles");
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("John Roe", "Tier II Sex Offender", "9 Elm St")));
    }

    @Test
    public void withNoFixTheUserIsToldSoInsteadOfBeingPlacedAtZero() throws Exception {
        ManifestActivity act = openRegistry(null);
        View mapTab = child(shown(act, SexOffendersFragment.class), SexOffendersMapFragment.class).getView();
        GoogleMap map = map(mapTab, R.id.map_view);
        marker(map, "John Roe");
        mapTab.findViewById(R.id.center_me_button).performClick();
        waitFor("the tap", () -> true);
        assertEquals("Couldn't get your location!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(new LatLng(0, 0), map.getCameraPosition().target);

        ShadowToast.reset();
        map.performInfoWindowClick(marker(map, "John Roe"));
        View root = shown(act, SexOffendersDetailFragment.class).getView();
        waitFor("the toast", () -> "Couldn't get your location!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(root).toString(), texts(root).stream().noneMatch(t -> t.startsWith("Your distance")));
    }
}
