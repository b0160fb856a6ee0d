/*
 * Runs the Narcan guide feature under Robolectric with served feeds: the start screen built from a
 * feed, then the guide's steps, its call, countdowns and sounds. The walk ends at the report form
 * the feed names and checks its stored submission. A second test covers a feed that cannot be
 * fetched. Media players are read from the guide fragment's private fields, and the main looper's
 * clock is moved forward to run the countdowns.
 */
package com.norvario.core.local;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.narcan.NarcanFragment;
import com.norvario.core.features.narcan.NarcanHelpFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Narcan guide (54): its start screen from the feed, then the guide's steps to the report-location form and back. */
public class NarcanTest extends LocalTest {

    /**
     * The formID report matches the manifest's feature key report, a form feature whose url 7 is
     * the form fetched and later submitted to.
     */
    private static final String FEED = "{\"data\":{\"backgroundHex\":\"#EEEEEE\",\"buttons\":[{\"title\":\"Help Someone Now\",\"action\":\"\"}],"
            + "\"buttonTextHex\":\"#FFFFFF\",\"buttonBackgroundHex\":\"#121212\",\"headerImageURL\":\"\",\"textHex\":\"#212121\",\"formID\":\"report\"}}";
    private static final String FORM = "{\"title\":\"Overdose location\",\"active\":1,\"sections\":[{\"title\":\"Where\",\"fields\":["
            + "{\"fieldID\":\"place\",\"type\":0,\"subtype\":0,\"optional\":0,\"title\":\"Address\"}]}]}";

    /**
     * The guide's sounds play as a device would (a shadow player knows no media otherwise). They last
     * longer than the test: each loop of a looping shadow player queues its next loop twice.
     */
    @Before
    public void media() {
        // Every media source is reported as 600000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void theGuideWalksFromResponsiveToTheReportLocationForm() throws Exception {
        serve("cdn.content.example/apps/public/narcan.json", FEED);
        serve("cdn.appdata.example/apps/demoapp/public/form_7.json", FORM);
        ManifestActivity act = start(manifest("\"f\":{\"title\":\"Narcan\",\"type\":\"54\",\"url\":\"https://cdn.content.example/apps/public/narcan.json\"},"
                + "\"report\":{\"title\":\"Report\",\"type\":\"5\",\"url\":\"7\"}", "\"openToFeature\":\"f\""));
        View start = shown(act, NarcanFragment.class).getView();
        waitForText(start, "Help Someone Now");
        click(((LinearLayout) start.findViewById(R.id.narcan_buttons)).getChildAt(0));

        NarcanHelpFragment guide = shown(act, NarcanHelpFragment.class);
        View v = guide.getView();
        waitForText(v, "NO\nThe person does not respond");
        click(v.findViewById(R.id.narcan_button_top));
        waitForText(v, "Get emergency help now.");
        click(v.findViewById(R.id.narcan_card_bottom_button1));
        // The call button starts a dial intent, which the test reads from the recorded activities
        // instead of placing a call.
        assertEquals("tel:911", shadowOf(act).getNextStartedActivity().getData().toString());
        click(v.findViewById(R.id.narcan_card_top_button));
        waitForText(v, "NO\nNot breathing, or only gasping");
        click(v.findViewById(R.id.narcan_button_top));
        waitForText(v, "Nasal Spray");
        click(v.findViewById(R.id.narcan_button_top));
        click(v.findViewById(R.id.narcan_button1));

        // The countdown starts at 2:00; moving the looper clock 30000 ms must show 1:30, so the
        // timer runs on delayed posts.
        waitForText(v, "2:00");
        advance(30000);
        waitForText(v, "1:30");
        click(v.findViewById(R.id.narcan_button_top));
        waitForText(v, "Hands-Only CPR");
        click(v.findViewById(R.id.narcan_button1));
        // Both players are private fields, read through player by reflection.
        MediaPlayer metronome = player(guide, "mPlayerMetronome");
        MediaPlayer alarm = player(guide, "mPlayerAlert");
        assertTrue(metronome.isPlaying());
        // After 60000 ms more the countdown reads 0:30; 31000 ms more passes zero by a second,
        // which ends the CPR step, stops the metronome and starts the alarm.
        advance(60000);
        waitForText(v, "0:30");
        assertTrue(metronome.isPlaying());
        advance(31000);

        waitForText(v, "Time to check the person again.\n\nAre they breathing normally now?");
        assertFalse(metronome.isPlaying());
        assertTrue(alarm.isPlaying());
        click(v.findViewById(R.id.narcan_button1));
        assertFalse(alarm.isPlaying());
        waitForText(v, "Done");
        click(v.findViewById(R.id.narcan_button1));

        // Done opens the form feature named by the feed; submitting returns to the start screen,
        // and the served API stores the answers as submission 1 of form 7.
        FormFragment form = shown(act, FormFragment.class);
        waitForText(form.getView(), "Address*");
        ((EditText) form.getView().findViewById(R.id.section_text_field)).setText("1 Main St");
        click(form.getView().findViewById(R.id.form_submit));
        waitForText(shown(act, NarcanFragment.class).getView(), "Help Someone Now");
        String stored = new String(Files.readAllBytes(content.resolve("api.forms.example/submissions/demoapp/7/1.json")), "UTF-8");
        assertEquals("1 Main St", new JSONObject(stored).getJSONObject("answers").getString("place"));
    }

    @Test
    public void aGuideFeedThatCannotBeHadStopsTheLoadingAndSaysSo() throws Exception {
        // No feed is served at this url, so the download fails and the guide must show the message
        // and clear the activity's loading state.
        ManifestActivity act = open("54", "https://cdn.content.example/apps/public/missing.json");
        shown(act, NarcanFragment.class);
        waitFor("the error", () -> "Unable to load the guide. Check your internet connection and try again."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isLoading());
    }

    /**
     * Reads a MediaPlayer from the guide fragment's private field of that name.
     */
    private static MediaPlayer player(NarcanHelpFragment f, String name) throws Exception {
        java.lang.reflect.Field p = NarcanHelpFragment.class.getDeclaredField(name);
        p.setAccessible(true);
        return (MediaPlayer) p.get(f);
    }
}
