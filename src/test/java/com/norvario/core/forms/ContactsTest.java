package com.norvario.core.forms;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts (1): headers, search, the 911 prompt, a contact's actions, directory mode. */
public class ContactsTest extends FeatureTest {

    private static final String FEED = "{\"headers\":[\"default\",\"Police\"],\"entries\":{"
            + "\"default\":[{\"title\":\"Front Desk\",\"phone\":\"5550100\",\"email\":\"desk@county.example\"}],"
            + "\"Police\":[{\"title\":\"Sheriff\",\"jobtitle\":\"Chief\",\"address\":\"1 Main St\",\"phone\":\"5550199\"}]}}";

    @Test
    public void listSearchPromptAndCall() throws Exception {
        serve("cdn.content.example/feeds/people.json", FEED);
        ManifestActivity act = open("1", "https://cdn.content.example/feeds/people.json", "\"911\"");
        tap(dialog(), "Call 911");
        assertEquals("tel:911", shadowOf(act).getNextStartedActivity().getDataString());

        ContactsFragment f = shown(act, ContactsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.contacts_recycler);
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertTrue(texts(laidOut(list)).containsAll(Arrays.asList("Front Desk", "Police", "Sheriff", "Chief")));

        type(f.getView().findViewById(R.id.search), "sher");
        waitFor("the search", () -> !texts(laidOut(list)).contains("Front Desk"));

        click(row(list, "Sheriff"));
        tap(dialog(), "Call");
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550199", call.getDataString());
    }

    @Test
    public void directoryTakesNamesThatStartWithADigit() throws Exception {
        serve("cdn.content.example/feeds/people.json", "{\"headers\":[\"default\"],\"entries\":{\"default\":["
                + "{\"title\":\"Bob\"},{\"title\":\"911 Dispatch\"},{\"title\":\"Adam\"}]}}");
        ManifestActivity act = open("1", "https://cdn.content.example/feeds/people.json", "\"directoryLayout\"");
        ContactsFragment f = shown(act, ContactsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.contacts_recycler);
        waitFor("the directory", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("9", "911 Dispatch", "A", "Adam", "B", "Bob"), texts(laidOut(list)));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fast_scroller).getVisibility());
    }
}
