/*
 * Drives the conference booth feature end to end under Robolectric: each test serves a booths feed
 * as JSON, opens feature code 43 on that feed's URL through ManifestActivity, then acts on the
 * booth list, the scanner page, the PIN dialog or the profile form and checks what is shown.
 * Checking off a booth starts by clicking its visited box, which moves to BarcodeReaderFragment; a
 * matching code then brings back the booth list with that box ticked. Profile fields come from the
 * same feed's profileFields array, and sharing goes through the toolbar menu of the list page.
 */
package com.norvario.core.forms;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.conference_booth_tracker.BarcodeReaderFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceBoothFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceProfileFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.evtevio.scanner.ScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conference booths (43): a booth is checked off once its barcode is scanned or its PIN typed; the profile form. */
public class ConferenceBoothTest extends FeatureTest {

    @Test
    public void aScannedBarcodeChecksOffTheBooth() throws Exception {
        // Camera permission is granted before launch, as this test goes on to the camera scanner
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One booth whose barcode is PK-123 and an empty profileFields array, so the booth list
        // opens with no profile form before it.
        serve("cdn.content.example/apps/demoapp/public/booths.json", "{\"data\":{\"booths\":[{\"title\":\"Parks Dept\","
                + "\"description\":\"Trail maps\",\"imageURL\":\"\",\"barcode\":\"PK-123\"}],\"profileFields\":[]}}");
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        ConferenceBoothFragment f = shown(act, ConferenceBoothFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.booth_recycler);
        // The adapter is set and the row bound only after the feed arrives, so the test polls
        // until the booth's title is among the list's texts.
        waitFor("the booths", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parks Dept"));
        // Clicking the visited box does not tick it at once; it opens the scanner page, which the
        // next line waits for.
        click(row(list, "Parks Dept").findViewById(R.id.booth_visited));

        BarcodeReaderFragment scan = shown(act, BarcodeReaderFragment.class);
        ScannerView scanner = scan.getView().findViewById(R.id.barcode_scanner);
        // Passing the booth's own barcode to onCameraDecoded must return true, meaning the code
        // was accepted.
        assertTrue(scanner.onCameraDecoded("PK-123"));
        // The success toast marks the end of verification and the return to the list page.
        waitFor("the verification", () -> "Barcode Successfully Verified".equals(ShadowToast.getTextOfLatestToast()));
        // The list is looked up again from the fragment shown now instead of reusing the earlier
        // reference.
        ConferenceBoothFragment back = shown(act, ConferenceBoothFragment.class);
        RecyclerView again = back.getView().findViewById(R.id.booth_recycler);
        assertTrue(((CheckBox) row(again, "Parks Dept").findViewById(R.id.booth_visited)).isChecked());
    }

    @Test
    public void aProfileFieldWithNullRequiredDoesNotBlockSharing() throws Exception {
        // A value for the field ID name is put in the shared preferences named here before launch,
        // and the booth list, not the profile form, is expected to open.
        RuntimeEnvironment.getApplication().getSharedPreferences("conference placeholder", 0).edit().putString("name", "Ann").commit();
        // The one profile field has required set to JSON null instead of a boolean; the test
        // expects that not to block sharing.
        serve("cdn.content.example/apps/demoapp/public/booths.json", "{\"data\":{\"booths\":[{\"title\":\"Parks Dept\","
                + "\"description\":\"Trail maps\",\"imageURL\":\"\",\"barcode\":\"PK-123\"}],\"profileFields\":["
                + "{\"title\":\"Name\",\"type\":\"0\",\"fieldID\":\"name\",\"subtype\":\"0\",\"required\":null,\"elements\":[]}]}}");
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        ConferenceBoothFragment f = shown(act, ConferenceBoothFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.booth_recycler);
        waitFor("the booths", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parks Dept"));
        androidx.appcompat.widget.Toolbar bar = act.findViewById(R.id.toolbar);
        // The share item appears once the list page has built its toolbar options, so the test
        // waits for it before invoking it.
        waitFor("the share item", () -> bar.getMenu().findItem(R.id.menu_booth_share) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_booth_share, 0);
        waitFor("the share", () -> shadowOf(act).peekNextStartedActivity() != null);
        // Sharing starts a chooser Intent rather than a send Intent directly.
        assertTrue(shadowOf(act).getNextStartedActivity().getAction().equals(android.content.Intent.ACTION_CHOOSER));
    }

    @Test
    public void onAFirstOpenTheSearchListsOnlyTheMatchingBooth() throws Exception {
        // Two booths are served so that filtering can be seen to drop one of them.
        serve("cdn.content.example/apps/demoapp/public/booths.json", "{\"data\":{\"booths\":[{\"title\":\"Bike Share\","
                + "\"description\":\"Rent a bike\",\"imageURL\":\"\",\"barcode\":\"BK-1\"},{\"title\":\"Solar Co-op\","
                + "\"description\":\"Panels\",\"imageURL\":\"\",\"barcode\":\"SC-2\"}],\"profileFields\":[]}}");
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        View v = shown(act, ConferenceBoothFragment.class).getView();
        RecyclerView list = v.findViewById(R.id.booth_recycler);
        waitFor("the booths", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Solar Co-op"));
        // The query is lower case while the title starts with a capital, so the filter has to
        // ignore case for Bike Share to stay.
        type(v.findViewById(R.id.booth_search), "bike");
        // The wait ends when the Solar Co-op row is gone; only then is the remaining row checked.
        waitFor("the search", () -> !texts(laidOut(list)).contains("Solar Co-op"));
        assertTrue(texts(list).contains("Bike Share"));
    }

    /**
     * BOOTHS stops right after the opening bracket of profileFields, so each user appends zero or
     * more field objects and then closes with "]}}".
     */
    private static final String BOOTHS = "{\"data\":{\"booths\":[{\"title\":\"Parks Dept\","
            + "\"description\":\"Trail maps\",\"imageURL\":\"\",\"barcode\":\"PK-123\"}],\"profileFields\":[";

    @Test
    public void aTypedPinChecksOffTheBooth() throws Exception {
        // Appending "]}}" alone gives an empty profileFields array.
        serve("cdn.content.example/apps/demoapp/public/booths.json", BOOTHS + "]}}");
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        RecyclerView list = shown(act, ConferenceBoothFragment.class).getView().findViewById(R.id.booth_recycler);
        waitFor("the booths", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parks Dept"));
        click(row(list, "Parks Dept").findViewById(R.id.booth_visited));

        // Instead of a camera decode, the scanner page's "Enter PIN instead" text opens a dialog
        // that takes the code by hand.
        tap(shown(act, BarcodeReaderFragment.class).getView(), "Enter PIN instead");
        View pin = dialog();
        // The booth's barcode is typed as the PIN, and the same success toast follows as for a
        // scan.
        type(pin.findViewById(R.id.pin_input_booth), "PK-123");
        click(pin.findViewById(R.id.submit_pin_booth));
        waitFor("the verification", () -> "Barcode Successfully Verified".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView again = shown(act, ConferenceBoothFragment.class).getView().findViewById(R.id.booth_recycler);
        assertTrue(((CheckBox) row(again, "Parks Dept").findViewById(R.id.booth_visited)).isChecked());
    }

    @Test
    public void theProfileAsksForItsRequiredFieldsBeforeSharing() throws Exception {
        // Three fields: Name is required, Notes is not, and Role is a type 3 field whose elements
        // fill a spinner.
        serve("cdn.content.example/apps/demoapp/public/booths.json", BOOTHS
                + "{\"title\":\"Name\",\"type\":\"0\",\"fieldID\":\"name\",\"subtype\":\"0\",\"required\":true,\"elements\":[]},"
                + "{\"title\":\"Notes\",\"type\":\"1\",\"fieldID\":\"notes\",\"subtype\":\"0\",\"required\":false,\"elements\":[]},"
                + "{\"title\":\"Role\",\"type\":\"3\",\"fieldID\":\"role\",\"subtype\":\"0\",\"required\":false,\"elements\":[\"Staff\",\"Guest\"]}]}}");
        // With a required field and no saved value, the profile page is shown before the booth
        // list.
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/booths.json", null);
        ConferenceProfileFragment profile = shown(act, ConferenceProfileFragment.class);
        RecyclerView fields = profile.getView().findViewById(R.id.profile_recycler);
        // The texts are the three titles plus Staff, the Role spinner's first and shown entry;
        // Guest is not laid out until chosen, and the next line picks it at index 1.
        assertEquals(java.util.Arrays.asList("Name", "Notes", "Role", "Staff"), texts(laidOut(fields)));
        ((android.widget.Spinner) row(fields, "Role").findViewById(R.id.section_spinner)).setSelection(1);

        // The first save is tried with Name empty, so the toast lists just Name, the one field
        // marked required.
        click(profile.getView().findViewById(R.id.profile_save_button));
        assertEquals("Please fill the required fields: \nName", ShadowToast.getTextOfLatestToast());
        type((EditText) row(fields, "Name").findViewById(R.id.section_text_field), "Ann Lee");
        // With Name typed, the second save goes through and the booth list follows.
        click(profile.getView().findViewById(R.id.profile_save_button));

        shown(act, ConferenceBoothFragment.class);
        androidx.appcompat.widget.Toolbar bar = act.findViewById(R.id.toolbar);
        waitFor("the share item", () -> bar.getMenu().findItem(R.id.menu_booth_share) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_booth_share, 0);
        // The shared Intent sits inside the chooser as its EXTRA_INTENT.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Ann Lee"));
        // Role is shared by its chosen index, not its label: selecting Guest at position 1 yields
        // role=1.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("role=1"));

        // Reopening the profile from the menu shows the value typed earlier, so saved answers are
        // read back into the form.
        bar.getMenu().performIdentifierAction(R.id.menu_booth_profile, 0);
        RecyclerView again = shown(act, ConferenceProfileFragment.class).getView().findViewById(R.id.profile_recycler);
        waitFor("the fields", () -> texts(laidOut(again)).contains("Notes"));
        assertEquals("Ann Lee", ((EditText) row(again, "Name").findViewById(R.id.section_text_field)).getText().toString());
    }

    @Test
    public void aBoothFeedThatCannotBeHadStopsTheLoading() throws Exception {
        // Nothing is served under this URL, so the load fails; the test passes once the activity
        // reports it is no longer loading.
        ManifestActivity act = open("43", "https://cdn.content.example/apps/demoapp/public/missing.json", null);
        shown(act, ConferenceBoothFragment.class);
        waitFor("the loading to stop", () -> !act.isLoading());
    }
}
