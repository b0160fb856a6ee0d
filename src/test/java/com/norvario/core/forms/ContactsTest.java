/*
 * Drives the contacts feature (manifest type "1") against served JSON feeds, checking the list
 * with its section headers, search, the 911 prompt, a contact's action dialog, the directory
 * layout and the single-location layout. Each test serves a feed, starts the app opened to the
 * feature through FeatureTest.open, waits until the fragment's views are bound, then clicks and
 * reads the intents the activity started. Started intents are taken off a queue with
 * getNextStartedActivity, so each assertion reads the intent of the action just before it.
 * PlaceGeocoder shares a static Address with the single-location test, which must set it before
 * the app starts.
 */
package com.norvario.core.forms;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.contacts.ContactsSingleFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts (1): headers, search, the 911 prompt, a contact's actions, directory mode, the single layouts. */
public class ContactsTest extends FeatureTest {

    /**
     * Two groups with one contact each; "default" holds Front Desk and "Police" holds Sheriff,
     * whose jobtitle "Chief" is also expected as shown text.
     */
    private static final String FEED = "{\"headers\":[\"default\",\"Police\"],\"entries\":{"
            + "\"default\":[{\"title\":\"Front Desk\",\"phone\":\"5550100\",\"email\":\"desk@county.example\"}],"
            + "\"Police\":[{\"title\":\"Sheriff\",\"jobtitle\":\"Chief\",\"address\":\"1 Main St\",\"phone\":\"5550199\"}]}}";

    @Test
    public void listSearchPromptAndCall() throws Exception {
        serve("cdn.content.example/feeds/people.json", FEED);
        // The "911" subtype makes the feature show a prompt as it opens, so the prompt is answered
        // before the list is touched; its "Call 911" button must start a tel:911 intent.
        ManifestActivity act = open("1", "https://cdn.content.example/feeds/people.json", "\"911\"");
        tap(dialog(), "Call 911");
        assertEquals("tel:911", shadowOf(act).getNextStartedActivity().getDataString());

        ContactsFragment f = shown(act, ContactsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.contacts_recycler);
        // Three items for two contacts means only one header row: "Police" gets one, while the
        // "default" group is listed without a header.
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertTrue(texts(laidOut(list)).containsAll(Arrays.asList("Front Desk", "Police", "Sheriff", "Chief")));

        // The lowercase "sher" still matches "Sheriff"; the wait passes once Front Desk is
        // filtered out of the bound rows.
        type(f.getView().findViewById(R.id.search), "sher");
        waitFor("the search", () -> !texts(laidOut(list)).contains("Front Desk"));

        // Tapping a contact row opens a dialog of actions for that contact.
        click(row(list, "Sheriff"));
        tap(dialog(), "Call");
        Intent call = shadowOf(act).getNextStartedActivity();
        // The call action opens the dialer with the Sheriff's phone rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550199", call.getDataString());
    }

    @Test
    public void directoryTakesNamesThatStartWithADigit() throws Exception {
        // Titles are served out of order, and one begins with a digit.
        serve("cdn.content.example/feeds/people.json", "{\"headers\":[\"default\"],\"entries\":{\"default\":["
                + "{\"title\":\"Bob\"},{\"title\":\"911 Dispatch\"},{\"title\":\"Adam\"}]}}");
        ManifestActivity act = open("1", "https://cdn.content.example/feeds/people.json", "\"directoryLayout\"");
        ContactsFragment f = shown(act, ContactsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.contacts_recycler);
        // Six items are the three contacts plus one header per distinct first character: "9", "A"
        // and "B".
        waitFor("the directory", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Headers and names come out sorted, the digit section ahead of the letters, each name
        // directly under its own first character.
        assertEquals(Arrays.asList("9", "911 Dispatch", "A", "Adam", "B", "Bob"), texts(laidOut(list)));
        // Directory mode also shows the fast scroller beside the list.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fast_scroller).getVisibility());
    }

    @Test
    public void aContactIsAddedAndShared() throws Exception {
        serve("cdn.content.example/feeds/people.json", FEED);
        // With no subtypes there is no 911 prompt, so the list is usable at once.
        ManifestActivity act = open("1", "https://cdn.content.example/feeds/people.json", null);
        ContactsFragment f = shown(act, ContactsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.contacts_recycler);
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        click(row(list, "Sheriff"));
        tap(dialog(), "Add Contact");
        Intent add = shadowOf(act).getNextStartedActivity();
        // "Add Contact" starts the contacts-provider insert intent prefilled with the entry's
        // title as name and its phone.
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Sheriff", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5550199", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The row is clicked again so that dialog() returns a new action dialog for the share
        // action.
        click(row(list, "Sheriff"));
        tap(dialog(), "Share Contact");
        // Share goes through a chooser: the started intent carries the ACTION_SEND intent in
        // EXTRA_INTENT, and its text holds a "Phone: " line.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Phone: 5550199"));
    }

    /** Finds the one address it is told of. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static so the test can set it before Robolectric creates the shadow; while it is null
         * every lookup returns an empty list.
         */
        static Address place;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Matches only when the looked-up name equals the address's first line exactly; any
            // other name, such as "2 Main St", gets an empty list.
            return place != null && name.equals(place.getAddressLine(0)) ? Collections.singletonList(place) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void aSingleLocationShowsItsCardMarkerAndSaves() throws Exception {
        // Set before open so that the fragment's geocoding of "1 Main St" resolves to these
        // coordinates.
        PlaceGeocoder.place = new Address(java.util.Locale.US);
        PlaceGeocoder.place.setAddressLine(0, "1 Main St");
        PlaceGeocoder.place.setLatitude(35.04);
        PlaceGeocoder.place.setLongitude(-85.31);
        serve("cdn.content.example/feeds/office.json", "{\"headers\":[\"default\"],\"entries\":{\"default\":[{\"title\":\"County Clerk\","
                + "\"description\":\"Licenses\",\"address\":\"1 Main St\",\"phone\":\"5550100\",\"fax\":\"5550101\",\"email\":\"clerk@county.example\"}]}}");
        ManifestActivity act = open("1", "https://cdn.content.example/feeds/office.json", "\"singleLocationLayout\"");
        ContactsSingleFragment f = shown(act, ContactsSingleFragment.class);
        waitForText(f.getView(), "County Clerk");
        // The fax number is shown with a "Fax: " prefix, while phone, email and address appear as
        // served.
        assertTrue(texts(f.getView()).containsAll(Arrays.asList("Licenses", "5550100", "Fax: 5550101", "clerk@county.example", "1 Main St")));
        GoogleMap map = mapOf(f.getView().findViewById(R.id.contactMapView));
        // The geocoded address yields exactly one marker, placed at the coordinates set on
        // PlaceGeocoder.place.
        waitFor("the marker", () -> map.getMarkers().size() == 1);
        assertEquals(new LatLng(35.04, -85.31), map.getMarkers().get(0).getPosition());

        // Tapping the phone row dials the entry's phone number.
        click(f.getView().findViewById(R.id.constraintLayoutPhone));
        assertEquals("tel:5550100", shadowOf(act).getNextStartedActivity().getDataString());
        androidx.appcompat.widget.Toolbar bar = act.findViewById(R.id.toolbar);
        // The save item is waited for before performIdentifierAction is called on it.
        waitFor("the save item", () -> bar.getMenu().findItem(R.id.menu_single_contacts_save) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_single_contacts_save, 0);
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("County Clerk", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The share item starts a chooser intent.
        bar.getMenu().performIdentifierAction(R.id.menu_single_contacts_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());
    }

    /**
     * getMapAsync hands the map to a callback, so it is caught in a one-element array (a lambda
     * can only assign into an effectively final local), and waitFor runs posted work until the
     * callback has fired.
     */
    private static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }
}
