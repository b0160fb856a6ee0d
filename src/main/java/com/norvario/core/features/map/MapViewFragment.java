/*
 * Shows the markers passed in the fragment arguments on a Google MapView, either grouped by a
 * ClusterManager or drawn as single colored pins, and lets the user filter them with a search box
 * whose matches also fill a slide-out list. Each resume or mode change asks for the GoogleMap
 * again, and onMapReady waits for the map-loaded callback before clearing and rebuilding through
 * setUpClusterer or setUpMap. Both paths end in addItems, which filters the shared markers vector,
 * refills the results vector behind the list adapter and fits the camera to the matches. Tapping a
 * marker opens a detail fragment.
 */
package com.norvario.core.features.map;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.SearchView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

/**
 * Lifecycle calls are forwarded to the embedded MapView, which needs them to draw and keep its
 * state.
 */
public class MapViewFragment extends OCVFragment implements OnMapReadyCallback {
    private View pinZoom;
    private View modeToggler;

    private View resultContainer;
    private View resultController;
    /**
     * Mirrors whether the search view is expanded; it decides whether the result list and its
     * dismiss control are visible.
     */
    private boolean showList = false;

    /**
     * True draws markers through the ClusterManager and false draws them as plain pins;
     * toggleLegend and onViewInflated flip it.
     */
    private boolean cluster = true;

    MapView map;
    /**
     * Map type code passed to GoogleMap.setMapType; the mode toggle cycles it 1, 2, 3, 4, then
     * back to 1.
     */
    private int mapType;
    private BaseAdapter<MapSearchResultViewHolder, MapMarker> resultAdapter;
    private SearchView search;
    /**
     * Current search text; an empty string matches every marker because every string contains "".
     */
    private String filter = "";
    /**
     * Full marker set taken from the "items" argument; addItems filters it but never changes it.
     */
    private Vector<MapMarker> markers = new Vector<>();
    /**
     * Filtered subset that backs resultAdapter; addItems clears and refills it on every rebuild.
     */
    private Vector<MapMarker> results = new Vector<>();
    /**
     * Used only in plain-pin mode to find the model behind a tapped Marker.
     */
    private Map<Marker, MapMarker> markerMap = new HashMap<>();
    private ClusterManager<MapMarker> clusterManager;
    GoogleMap gMap;

    /**
     * Builds the fragment and stores the arguments under "args" in its Bundle.
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs arguments){
        BaseFragment f = new MapViewFragment();
        f.setCoordinatorAct(activity);
        Bundle b = new Bundle();

        b.putSerializable("args", arguments);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the marker vectors and mode flags when the activity is
        // recreated.
        this.setRetainInstance(true);
        mapType = 1;
        // The menu is used only with a toolbar; without one, the on-screen pin-zoom and map-type
        // buttons take its place.
        if (usesToolbar){
            this.setHasOptionsMenu(true);
        }
        else{
            this.setHasOptionsMenu(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            int defaultColor = new TypedValue().data;
            MaterialMenuInflater.with(getContext())
                    .setDefaultColor(defaultColor)
                    .inflate(R.menu.menu_sex_offenders, menu);

            MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Taps are ignored while the activity is loading, so a rebuild cannot start in
                    // the middle of a load.
                    if (menuItem.getItemId() == R.id.menu_sex_offenders_toggle && !mAct.isLoading()) {
                            toggleLegend();
                            TypedValue typedValue = new TypedValue();
                            int[] attribute = new int[] { android.R.attr.foreground };
                            TypedArray array = mAct.obtainStyledAttributes(typedValue.data, attribute);
                            // Reads the theme's foreground color for the icon, with -1 as the
                            // fallback if the attribute is missing.
                            int color = array.getColor(0, -1);
                            array.recycle();
                            // The icon is chosen from the new mode after the toggle: a circle
                            // marker in clustering mode and a plain marker otherwise.
                            if (cluster){
                                menuItem.setIcon(
                                        MaterialDrawableBuilder.with(mAct)
                                                .setIcon(MaterialDrawableBuilder.IconValue.MAP_MARKER_CIRCLE)
                                                .setColor(color)
                                                .build());
                            }
                            else{
                                menuItem.setIcon(
                                        MaterialDrawableBuilder.with(mAct)
                                                .setIcon(MaterialDrawableBuilder.IconValue.MAP_MARKER)
                                                .setColor(color)
                                                .build());
                            }

                    }
                    // Returning false lets the menu system keep handling the click as usual.
                    return false;
                }
            };
            menu.findItem(R.id.menu_sex_offenders_toggle).setOnMenuItemClickListener(onMenuItemClickListener);
        }
        catch (Exception ex){
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    /**
     * Despite its name, this switches between clustered and plain-pin drawing. It clears the
     * cluster items and the map, then asks for the map again so that onMapReady and the map-loaded
     * callback redraw everything in the new mode.
     */
    public void toggleLegend(){
        cluster = !cluster;
        if (clusterManager != null){
            clusterManager.clearItems();
        }

        if (gMap != null){
            gMap.clear();
        }
        if (map != null){
            map.getMapAsync(this);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(map != null) {
            map.onResume();
            // Requesting the map on every resume runs onMapReady again, which restores gMap after
            // onPause has set it to null.
            map.getMapAsync(this);
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        if(map != null) {
            map.onStart();
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        if(map != null) {
            map.onStop();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(map != null) {
            map.onPause();
            // Dropping the reference keeps handlers that check gMap for null from drawing until
            // onMapReady sets it again.
            gMap = null;
        }
        onSaveInstanceState(new Bundle());
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(map != null) {
            map.onDestroy();
        }
    }

    /**
     * Lets addItems move the camera at once on the first load and animate it on later rebuilds.
     */
    boolean firstRun = true;
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        gMap = googleMap;

        // My-location display is turned on only when the permission coordinator reports that
        // location permission is granted.
        if (mAct.permissionCoordinator.requestLocationPermissions()){
            gMap.setMyLocationEnabled(true);
        }
        gMap.setIndoorEnabled(true);
        gMap.setBuildingsEnabled(true);
        // A "sexOffender" argument equal to "true" switches the map to the hybrid type.
        if (arguments.get("sexOffender").equals("true")){
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        // Building inside the map-loaded callback means the map has its size, which the bounds
        // camera update in addItems needs.
        gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (clusterManager != null){
                    clusterManager.clearItems();
                }
                googleMap.clear();
                if (cluster)
                    setUpClusterer(gMap);
                else
                    setUpMap(gMap);

                // Cleared only after the first build, so that first build still sees true and uses
                // moveCamera.
                firstRun = false;
            }
        });
    }

    private void setUpMap(GoogleMap map){
        if (map != null){
            // An empty camera-idle listener replaces one a ClusterManager may have set in
            // clustering mode.
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {

                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    MapMarker m = markerMap.get(marker);
                    if (m != null) {
                        mAct.fragmentCoordinator.newFragment(
                                MapDetailViewFragment.newInstance(mAct,
                                        new OCVArgs(
                                                new SerialPair<>("item", m),
                                                new SerialPair<>("ads", extend),
                                                new SerialPair<>("extend", extend),
                                                new SerialPair<>("toolbar", usesToolbar)
                                        )
                                )
                        );
                    }
                    // Returning false keeps the map's default marker handling, which shows the
                    // info window and centers the marker, alongside opening the detail view.
                    return false;
                }
            });

            addItems();
        }
    }
    private void setUpClusterer(GoogleMap map){
        // A new manager is built on each rebuild, so items held by the previous manager are not
        // carried over.
        clusterManager = new ClusterManager<>(mAct, map);
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapMarker>() {
            @Override
            public boolean onClusterItemClick(MapMarker mapMarker) {
                if (mapMarker != null){
                    mAct.fragmentCoordinator.newFragment(
                            MapDetailViewFragment.newInstance(mAct,
                                    new OCVArgs(
                                            new SerialPair<>("item", mapMarker),
                                            new SerialPair<>("ads", extend),
                                            new SerialPair<>("extend", extend)
                                    )
                            )
                    );
                }
                return false;
            }
        });

        if (map != null) {

            // Routing camera-idle and marker clicks to the manager lets it recluster as the camera
            // moves and send item taps to the listener above.
            map.setOnCameraIdleListener(clusterManager);
            map.setOnMarkerClickListener(clusterManager);
            addItems();
        }
    }

    private void addItems(){
        // Bounds grow to include every match, so the camera fit at the end frames all of them.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        int cnt = 0;

        results.clear();
        for (MapMarker m: markers) {
            // Markers without search fields always match; markers at (0, 0) are skipped
            if ((m.getSearchFields() == null || m.getSearchFields().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH)))
                    && (m.getPosition().latitude != 0 || m.getPosition().longitude != 0)){
                // Example: filter "Main" matches search fields "12 MAIN ST", because both are
                // lower-cased before the contains check.
                b.include(m.getPosition());
                cnt++;
                results.add(m);
                if (cluster){
                    clusterManager.addItem(m);
                }
                else{
                    MarkerOptions o = new MarkerOptions().title(m.getTitle()).position(m.getPosition());
                    // Only MapItem markers get a colored pin; other markers use the map's default
                    // icon.
                    if (m instanceof MapItem){
                        o = o.icon(getMarker(m.getColor()));
                    }
                    Marker added = gMap.addMarker(o);
                    markerMap.put(added, m);
                }
            }
        }

        // The adapter shows results, which were refilled above, so it is notified after the loop.
        resultAdapter.notifyDataSetChanged();
        // build() on an empty LatLngBounds.Builder throws, so the camera moves and loading
        // finishes only when at least one marker matched.
        if (cnt > 0) {
            LatLngBounds bounds = b.build();
            if (firstRun) {
                // Padding 0 fits the bounds edge to edge in the map view.
                gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            } else {
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
            finishLoading();
        }
    }

    /**
     * Matches exact lower-case color names; any other value, such as "Red" or "teal", falls back
     * to the red pin.
     */
    private BitmapDescriptor getMarker(String color){
        BitmapDescriptor b;
        switch (color){
            case "red":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinred);
                break;
            case "orange":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinorange);
                break;
            case "yellow":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinyellow);
                break;
            case "green":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pingreen);
                break;
            case "blue":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinblue);
                break;
            case "purple":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinpurple);
                break;
            case "pink":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinpink);
                break;
            case "gray":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pingray);
                break;
            case "black":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinblack);
                break;
            case "brown":
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinbrown);
                break;
            default:
                b = BitmapDescriptorFactory.fromResource(R.drawable.pinred);
        }
        return b;
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.map_frag;
    }

    @Override
    public void onClick(View view){

    }

    @Override
    public void onViewInflated() {
        // All views are looked up before any listener that uses them is attached.
        this.map = findViewById(R.id.map_view);
        this.search = findViewById(R.id.map_search);
        this.pinZoom = findViewById(R.id.map_pin_zoom);
        this.modeToggler = findViewById(R.id.map_mode_toggle);
        this.resultContainer = findViewById(R.id.map_search_results_container);
        this.resultController = findViewById(R.id.map_search_results_controller);

        resultController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controller works as a dismiss area that hides the result list and itself.
                resultController.setVisibility(View.GONE);
                resultContainer.setVisibility(View.GONE);
            }
        });

        if (this.usesToolbar){
            this.pinZoom.setVisibility(View.GONE);
            this.modeToggler.setVisibility(View.GONE);
        }
        else{
            this.pinZoom.setVisibility(View.VISIBLE);
            this.modeToggler.setVisibility(View.VISIBLE);

            pinZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zooms to the first marker in the full set at zoom level 8; with no markers
                    // there is nothing to zoom to.
                    if (markers == null || markers.isEmpty()){
                        return;
                    }
                    LatLng pos = new LatLng(markers.get(0).getLat(), markers.get(0).getLon());
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 8));
                }
            });

            modeToggler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mapType < 4){
                        mapType++;
                    }
                    else {
                        mapType = 1;
                    }
                    gMap.setMapType(mapType);
                }
            });
        }

        RecyclerView r = findViewById(R.id.map_search_results);
        r.setLayoutManager(new LinearLayoutManager(mAct));

        // The adapter holds the results vector, so addItems changes what it shows directly.
        resultAdapter = new BaseAdapter<MapSearchResultViewHolder, MapMarker>(mAct, r, results, R.layout.map_search_list_item_2) {
            @Override
            protected MapSearchResultViewHolder instantiateViewHolder(ViewGroup viewGroup, int i) {
                return new MapSearchResultViewHolder(getView(viewGroup));
            }

            @Override
            public void onBind(MapSearchResultViewHolder mapSearchResultViewHolder, final MapMarker item, int i) {
                mapSearchResultViewHolder.title.setText(item.getTitle());
                mapSearchResultViewHolder.snippet.setText(item.getSnippet());
                mapSearchResultViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a result centers the map on that marker at zoom level 15.
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(item.getPosition(), 15));
                    }
                });
            }

            @Override
            protected boolean inFilter(MapMarker dataItem, String filter) {
                // Used by the adapter's own filter(), separately from the matching addItems does
                // for the map.
                return dataItem.getSearchFields().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH));
            }
        };

        resultContainer.setVisibility(View.GONE);
        search.setSlideListener(new Delegate() {
            @Override
            public void execute() {
                showList = search.isExpanded();
                resultController.setVisibility(showList ? View.VISIBLE: View.GONE);
                resultContainer.setVisibility(showList ? View.VISIBLE: View.GONE);
            }
        });

        search.addTextWatcher(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                // Each change of text filters the list and rebuilds the map markers with the new
                // filter in the current mode.
                filter = text;
                resultAdapter.filter(filter);

                if (clusterManager != null){
                    clusterManager.clearItems();
                }

                if (gMap != null){
                    gMap.clear();
                }

                if (cluster)
                    setUpClusterer(gMap);
                else
                    setUpMap(gMap);
            }
        });

        if (this.arguments != null){
            markers = (Vector<MapMarker>) this.arguments.get("items");
            // cluster starts true, so a list whose first item is a MapItem flips it to false, and
            // those items are drawn as colored plain pins.
            if (markers != null && markers.size() > 0 && markers.get(0) instanceof MapItem){
                cluster = !cluster;
            }
        }
        if (map != null) {
            // MapView requires onCreate before its other lifecycle calls; no saved state is passed
            // to it.
            map.onCreate(null);
        }
    }
    /**
     * Holds the title and snippet views of one search-result row, filled by the adapter's onBind.
     */
    private class MapSearchResultViewHolder extends BaseViewHolder{
        TextView title;
        TextView snippet;

        MapSearchResultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.map_search_item_title);
            snippet = findViewById(R.id.map_search_item_snippet);
        }
    }

    @Override
    public void onDestroyView(){
        // Hides and tears down the options menu before the view is destroyed, so its items are not
        // left showing after the map is gone.
        onDestroyOptionsMenu();
        super.onDestroyView();
    }
    @Override
    public void onDestroyOptionsMenu(){
        setMenuVisibility(false);
        super.onDestroyOptionsMenu();
    }
}
