package com.norvario.core.maps;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norvario.core.ServedTest;
import com.norvario.core.manifest.ManifestActivity;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app opened to one map feature and reads back its map, lists and fragments. */
abstract class MapsTest extends ServedTest {

    /** Starts the app with one feature (key "f") that the manifest opens to; extra feature keys may follow. */
    protected ManifestActivity open(String type, String url, String extraKeys, String manifestExtra) throws IOException {
        return start(manifest("\"f\":{\"title\":\"Places\",\"type\":\"" + type + "\""
                        + (url == null ? "" : ",\"url\":\"" + url + "\"") + (extraKeys == null ? "" : "," + extraKeys) + "}",
                "\"openToFeature\":\"f\"" + (manifestExtra == null ? "" : "," + manifestExtra)));
    }

    /** The GoogleMap of the MapView with the id under root, once it is ready. */
    protected static GoogleMap map(View root, int id) {
        MapView view = root.findViewById(id);
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** The marker with the title, once the map shows it. */
    protected static Marker marker(GoogleMap map, String title) {
        waitFor("marker " + title, () -> find(map, title) != null);
        return find(map, title);
    }

    private static Marker find(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    /** The first child fragment of parent of the given class whose view is shown. */
    protected static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        waitFor(type.getSimpleName(), () -> findChild(parent, type) != null);
        return findChild(parent, type);
    }

    private static <T extends Fragment> T findChild(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** Lets the given time pass on the main thread (delayed posts, screen layout). */
    protected static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays out the list so its rows are bound, and returns it. */
    protected static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }
}
