/*
 * Checks the inmate detail screen reached from the inmate list, and the "Notify Me" registration
 * form it opens. openDetail serves the given inmates, starts the list, taps the named row and
 * returns the detail fragment, setting act for later use; page reads the HTML the detail loaded
 * into its web view. Tests wait for the charges to appear in that HTML before acting, then check
 * sharing, registering with a language, email, SMS number and PIN, and refusals of the form. A
 * registration is read back from the registrations JSON file under the served content folder.
 */
package com.norvario.core.inmate;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.ServedTest;
import com.norvario.core.features.appriss_vine.ApprissVineDetailFragment;
import com.norvario.core.features.appriss_vine.ApprissVineSearchFragment;
import com.norvario.core.features.inmate_search.InmateNotificationsFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static com.norvario.core.inmate.InmateListTest.inmate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inmate detail: the inmate with the charges, and "Notify Me" registering for custody notices. */
public class InmateDetailTest extends ServedTest {

    /**
     * Set by openDetail and read by each test for started intents, strings and the top fragment.
     */
    ManifestActivity act;

    /** Serves the inmates, opens the list and taps the named one. */
    ApprissVineDetailFragment openDetail(String name, String... inmates) throws IOException {
        serve("feed-api.example/dev/inmates.json", "{\"entries\":[" + String.join(",", inmates) + "]}");
        act = start(InmateListTest.inmatesManifest(""));
        RecyclerView rows = shown(act, ApprissVineSearchFragment.class).getInmatesRecycler();
        waitForText(rows, name);
        // Clicks every row whose texts include the name, which with distinct names is one row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) rows.getChildAt(i).performClick();
        }
        return shown(act, ApprissVineDetailFragment.class);
    }

    static String page(ApprissVineDetailFragment detail) {
        // The data string of the last loadData call on the inmate's content web view.
        return shadowOf(detail.getInmateContent()).getLastLoadData().data;
    }

    @Test
    public void detailShowsTheInmateWithTheCharges() throws IOException {
        // Two inmates are served so that the detail must show the tapped one, not the first.
        ApprissVineDetailFragment detail = openDetail("INMATE 02", inmate("01", "INMATE 01", 1700000000L, "IN"),
                inmate("02", "INMATE 02", 1700086400L, "IN"));
        waitFor("the charges", () -> page(detail).contains("THEFT 02"));
        // The inmate's content HTML starts the page; the charges follow it.
        assertTrue(page(detail), page(detail).startsWith("<p>Booked INMATE 02</p>"));
        assertTrue(texts(detail.getView()).contains("INMATE 02"));
    }

    @Test
    public void shareSendsTheInmateWithTheBookingDate() throws IOException {
        ApprissVineDetailFragment detail = openDetail("INMATE 01", inmate("01", "INMATE 01", 1700049600L, "IN"));
        waitFor("the charges", () -> page(detail).contains("THEFT 01"));
        // The options menu is built by hand from the fragment's onCreateOptionsMenu so the share
        // item can be run directly.
        Menu menu = new MenuBuilder(act);
        detail.onCreateOptionsMenu(menu, act.getMenuInflater());
        menu.performIdentifierAction(R.id.menu_inmates_share, 0);

        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent.
        Intent sent = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("INMATE 01", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the formatted booking time, a blank line, then the content with its HTML
        // stripped; the hour and the tens of minutes are left open, since the wall-clock time
        // depends on the default time zone.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).matches("November 15, 2023 at \\d\\d:\\d0:00\n\nBooked INMATE 01\\s*"));
    }

    @Test
    public void notifyMeRegistersForTheInmatesNotices() throws Exception {
        // The language list for the form's spinner, served before the detail opens.
        serve("feed-api.example/dev/apprissLanguages/index.json",
                "{\"terms\":[{\"name\":\"English\",\"term_refid\":\"en\"},{\"name\":\"Spanish\",\"term_refid\":\"es\"}]}");
        ApprissVineDetailFragment detail = openDetail("INMATE 01", inmate("01", "INMATE 01", 1700000000L, "IN"));
        waitFor("the charges", () -> page(detail).contains("THEFT 01"));
        detail.getRegister().performClick();
        View form = shown(act, InmateNotificationsFragment.class).getView();
        // The language row is shown only once the languages have loaded.
        waitFor("the languages", () -> form.findViewById(R.id.inmate_notify_language_container).getVisibility() == View.VISIBLE);

        ((Spinner) form.findViewById(R.id.inmate_notify_language)).setSelection(1);
        ((EditText) form.findViewById(R.id.inmate_notify_email)).setText("kin@example.org");
        ((EditText) form.findViewById(R.id.inmate_notify_sms)).setText("(555) 010-2030");
        ((EditText) form.findViewById(R.id.inmate_notify_pin)).setText("1234");
        ((EditText) form.findViewById(R.id.inmate_notify_pin_verify)).setText("1234");
        form.findViewById(R.id.inmate_notify_register).performClick();

        // Registering returns to the detail, and the wait for it also lets the registration be
        // written before the file is read.
        shown(act, ApprissVineDetailFragment.class);
        Path kept = content.resolve("feed-api.example/dev/registrations.json");
        JSONObject registration = new JSONArray(new String(Files.readAllBytes(kept), "UTF-8")).getJSONObject(0);
        assertEquals("01", registration.getString("id"));
        assertEquals("es", registration.getString("language"));
        assertEquals("kin@example.org", registration.getString("email"));
        // The SMS number is kept as digits only: "(555) 010-2030" becomes "5550102030".
        assertEquals("5550102030", registration.getString("phoneSMS"));
        assertEquals("1234", registration.getString("pin"));
    }

    @Test
    public void notifyMeIsRefusedOnceTheInmateIsOut() throws IOException {
        // A custody status of "OUT" refuses notification with a dialog and leaves the detail on
        // top.
        ApprissVineDetailFragment detail = openDetail("INMATE 01", inmate("01", "INMATE 01", 1700000000L, "OUT"));
        waitFor("the charges", () -> page(detail).contains("THEFT 01"));
        detail.getRegister().performClick();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(act.getString(R.string.deny_notifications_title)));
        assertTrue(top(act) == detail);
    }

    @Test
    public void notifyMeWithoutAContactOrWithUnequalPinsIsRefused() throws IOException {
        ApprissVineDetailFragment detail = openDetail("INMATE 01", inmate("01", "INMATE 01", 1700000000L, "IN"));
        waitFor("the charges", () -> page(detail).contains("THEFT 01"));
        detail.getRegister().performClick();
        View form = shown(act, InmateNotificationsFragment.class).getView();
        ((EditText) form.findViewById(R.id.inmate_notify_pin)).setText("1234");
        ((EditText) form.findViewById(R.id.inmate_notify_pin_verify)).setText("1234");
        // Matching PINs alone are refused: an email or a phone number is required.
        form.findViewById(R.id.inmate_notify_register).performClick();
        waitFor("no contact", () -> "Enter an email address or a phone number to be notified at.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) form.findViewById(R.id.inmate_notify_voice)).setText("555-010-2030");
        ((EditText) form.findViewById(R.id.inmate_notify_pin_verify)).setText("1243");
        form.findViewById(R.id.inmate_notify_register).performClick();
        waitFor("unequal PINs", () -> "The PINs do not match.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal writes a registration, and the form stays open.
        assertFalse(Files.exists(content.resolve("feed-api.example/dev/registrations.json")));
        assertTrue(top(act) instanceof InmateNotificationsFragment);
    }

    @Test
    public void notifyMeOpensForAnInmateWithoutAStatus() throws IOException {
        ApprissVineDetailFragment detail = openDetail("INMATE 01",
                inmate("01", "INMATE 01", 1700000000L, "IN").replace(",\"custody_status_cd\":\"IN\"", ""));
        waitFor("the charges", () -> page(detail).contains("THEFT 01"));
        detail.getRegister().performClick();
        shown(act, InmateNotificationsFragment.class);
    }
}
