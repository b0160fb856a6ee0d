package com.norvario.core.forms;

import android.Manifest;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.conference_booth_tracker.BarcodeReaderFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceBoothFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.evtevio.scanner.ScannerView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conference booths (43): a booth is checked off once its barcode is scanned. */
public class ConferenceBoothTest extends FeatureTest {

    @Test
    public void aScannedBarcodeChecksOffTheBooth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        serve("cdn.content.example/apps/demoapp/public/booths.json", "{\"data\":{\"booths\":[{\"title\":\"Parks Dept\","
                + "\"description\":\"Trail maps\",\"imageURL\":\"\",\"barcode\":\"PK-123\"}],\"profileFields\":[]}}");
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        ConferenceBoothFragment f = shown(act, ConferenceBoothFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.booth_recycler);
        waitFor("the booths", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parks Dept"));
        click(row(list, "Parks Dept").findViewById(R.id.booth_visited));

        BarcodeReaderFragment scan = shown(act, BarcodeReaderFragment.class);
        ScannerView scanner = scan.getView().findViewById(R.id.barcode_scanner);
        assertTrue(scanner.onCameraDecoded("PK-123"));
        waitFor("the verification", () -> "Barcode Successfully Verified".equals(ShadowToast.getTextOfLatestToast()));
        ConferenceBoothFragment back = shown(act, ConferenceBoothFragment.class);
        RecyclerView again = back.getView().findViewById(R.id.booth_recycler);
        assertTrue(((CheckBox) row(again, "Parks Dept").findViewById(R.id.booth_visited)).isChecked());
    }

    @Test
    public void aProfileFieldWithNullRequiredDoesNotBlockSharing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("conference placeholder", 0).edit().putString("name", "Ann").commit();
        serve("cdn.content.example/apps/demoapp/public/booths.json", "{\"data\":{\"booths\":[{\"title\":\"Parks Dept\","
                + "\"description\":\"Trail maps\",\"imageURL\":\"\",\"barcode\":\"PK-123\"}],\"profileFields\":["
                + "{\"title\":\"Name\",\"type\":\"0\",\"fieldID\":\"name\",\"subtype\":\"0\",\"required\":null,\"elements\":[]}]}}");
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        ConferenceBoothFragment f = shown(act, ConferenceBoothFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.booth_recycler);
        waitFor("the booths", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parks Dept"));
        androidx.appcompat.widget.Toolbar bar = act.findViewById(R.id.toolbar);
        waitFor("the share item", () -> bar.getMenu().findItem(R.id.menu_booth_share) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_booth_share, 0);
        waitFor("the share", () -> shadowOf(act).peekNextStartedActivity() != null);
        assertTrue(shadowOf(act).getNextStartedActivity().getAction().equals(android.content.Intent.ACTION_CHOOSER));
    }
}
