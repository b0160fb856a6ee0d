/*
 * Finds the device's position, centers a map on it, and shows the street address and coordinates,
 * with share and refresh actions. Inflation first asks for fine-location permission, offers a
 * shortcut to settings when location services are off, and starts loading the map. When the map is
 * ready, a one-shot location delegate is registered with the activity's location coordinator. The
 * first fix it receives moves the camera, reverse-geocodes an address, places a marker, fills the
 * text views and stops the loading indicator. A permission grant reruns the inflation setup, so
 * the same sequence starts again.
 */
package com.norvario.core.features.whereami;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class WhereAmIFragment extends OCVFragment implements OnMapReadyCallback, ExtraLifecycleDelegate {

    TextView location;
    TextView latitude;
    TextView longitude;
    MapView map;

    /**
     * Both flags are refreshed on each onViewInflated call. They decide whether the
     * location-settings dialog is shown.
     */
    boolean hasLocationPermission = false;
    boolean deviceLocation = false;
    /**
     * Remains null until onMapReady. The location delegate that uses it is registered only from
     * onMapReady, the permission result and the refresh item.
     */
    GoogleMap gMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The MapView is found only during inflation, so lifecycle callbacks that arrive earlier
        // are skipped.
        if(map != null) {
            map.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(map != null) {
            map.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(map != null) {
            map.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(map != null) {
            map.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(map != null) {
            map.onDestroy();
        }
    }

    @Override
    public void onViewInflated() {
        hasLocationPermission = mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.FINE_LOCATION);
        deviceLocation = mAct.locationCoordinator.locationEnabled();

        // The dialog appears only when the app has permission but device location is off. Its
        // confirm action opens the system settings screen with request code 0.
        if(hasLocationPermission && !deviceLocation) {
            OCVDialog.createAlertDialog(
                    mAct,
                    getResources().getString(R.string.device_location_needed),
                    "Go to Settings",
                    "Dismiss",
                    new Delegate(){
                        @Override
                        public void execute() {
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        }
                    });
        }

        map = (MapView) findViewById(R.id.where_am_i_map);
        location = (TextView) findViewById(R.id.where_am_i_address);
        latitude = (TextView) findViewById(R.id.where_am_i_lat);
        longitude = (TextView) findViewById(R.id.where_am_i_lon);

        findViewById(R.id.where_am_i_share).setOnClickListener(this);
        // Tints the share button's background with the app color.
        mAct.updateBGToAppColor(findViewById(R.id.where_am_i_share));

        // onCreate must reach the MapView before getMapAsync, which in turn calls onMapReady on
        // this fragment.
        if(map != null) {
            map.onCreate(null);
            map.getMapAsync(this);
        }

        // Loading stops once a location arrives or the coordinator reports that none was found.
        mAct.startLoading();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.where_am_i_frag;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.where_am_i_share){
            // Shares the coordinates as displayed, for example "Lat: 40.1, Long: -75.2". Before
            // the first fix, the text views hold whatever the layout set.
            mAct.share("Lat: "+latitude.getText().toString()+", Long: "+longitude.getText().toString());
        }
    }

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs object){
        BaseFragment baseFragment = new WhereAmIFragment();
        baseFragment.setCoordinatorAct(mAct);
        Bundle args = new Bundle();
        args.putSerializable("args", object);
        baseFragment.setArguments(args);

        return baseFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is checked. A grant repeats the whole setup, including map creation
        // and the loading indicator, and a location update is requested whether or not the grant
        // was given.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            onViewInflated();
        }

        updateLocation();
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissions(requestCode, permissions, grantResults);

        // Same grant check as the permission result above, but without the extra location request.
        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            onViewInflated();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            TypedValue typedValue = new TypedValue();
            mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
            int color = typedValue.data;

            MaterialMenuInflater.with(getContext())
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_where_am_i, menu);

            MenuItem.OnMenuItemClickListener miClick = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    // Refresh and share are ignored while a location request is still loading, so
                    // a refresh never stacks a second delegate on one that is pending.
                    if (itemId == R.id.menu_whereami_refresh && !mAct.isLoading()) {
                        updateLocation();
                    } else if (itemId == R.id.menu_whereami_share && !mAct.isLoading()) {
                        mAct.share("Lat: " + latitude.getText().toString() + ", Long: " + longitude.getText().toString());
                    }
                    return false;
                }
            };

            menu.findItem(R.id.menu_whereami_refresh).setOnMenuItemClickListener(miClick);
            menu.findItem(R.id.menu_whereami_share).setOnMenuItemClickListener(miClick);
        }catch (Exception e){
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.gMap = googleMap;
        // Registering the location delegate only after the map exists means gMap is set by the
        // time the first fix moves the camera.
        updateLocation();
    }

    private void updateLocation(){
        LocationUpdateDelegate locationChange = new LocationUpdateDelegate(){
            @Override
            public void onLocationChanged(final double latitude, final double longitude) {
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
                // Removing the delegate on its first call makes each updateLocation a single fix
                // rather than continuous tracking.
                mAct.locationCoordinator.removeDelegate(this);

                try {
                    // English locale is fixed, so address text is English whatever the device
                    // language. At most one result is requested.
                    Locale locale = Locale.ENGLISH;
                    Geocoder geocoder = new Geocoder(mAct, locale);
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    // No result is handled like a failed lookup
                    if (addresses == null || addresses.isEmpty()) {
                        throw new IOException("No address found");
                    }

                    String address = addresses.get(0).getAddressLine(0);
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();
                    String knownName = addresses.get(0).getFeatureName();

                    // The map shows only the newest fix, as the failure path below does.
                    location.setText(address);
                    gMap.clear();
                    gMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(address));
                }catch (IOException e){
                    OCVLog.e("OCV - Error", "Couldn't geocode the lat long: "+latitude+", "+longitude);
                    location.setText("Couldn't get the address at this location.");
                    gMap.clear();
                    gMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title("Your Location"));
                }

                // The outer-class prefix is required because the callback parameters named
                // latitude and longitude shadow the TextView fields.
                WhereAmIFragment.this.latitude.setText(String.valueOf(latitude));
                WhereAmIFragment.this.longitude.setText(String.valueOf(longitude));

                mAct.stopLoading();
            }

            @Override
            public void onLocationNotFound() {
                // Only the loading indicator is cleared here. The map and text views keep their
                // previous contents.
                mAct.stopLoading();
            }
        };

        mAct.locationCoordinator.addLocationDelegate(locationChange);
    }
}
