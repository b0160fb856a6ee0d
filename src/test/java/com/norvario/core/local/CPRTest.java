/*
 * Robolectric tests of the CPR feature, opened as type 32. They cover stepping through the main
 * and infant flows with buttons two and three, the call button's dial intent, the FAQ tab's
 * expanding answers, the metronome's sound, the autoplay speech switch and the back step in the
 * choking flow. Each test opens the feature afresh and works on the fragment's view. The
 * metronome's MediaPlayer is read from the private mPlayer field.
 */
package com.norvario.core.local;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.features.cpr.CPRFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CPRTest extends LocalTest {

    /** The metronome's sound plays as a device would (a shadow player knows no media otherwise). */
    @org.junit.Before
    public void media() {
        // Every source reports a length of 600 ms and no preparation delay; the metronome test
        // relies on this to show the beat lasts longer than one sound.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600, 0));
    }

    @Test
    public void stepFlowsTheFaqAndCall911() throws Exception {
        ManifestActivity act = open("32", null);
        View v = shown(act, CPRFragment.class).getView();
        TextView body = v.findViewById(R.id.tv_body_cpr);
        String main = body.getText().toString();

        // Button two moves forward, first into the infant text and then to the next step; button
        // three moves back. Two backs return to the main text, and a third back from main leaves
        // it.
        click(v.findViewById(R.id.button_two_cpr));
        String infant = body.getText().toString();
        assertNotEquals(main, infant);
        click(v.findViewById(R.id.button_two_cpr));
        assertNotEquals(infant, body.getText().toString());
        click(v.findViewById(R.id.button_three_cpr));
        assertEquals(infant, body.getText().toString());
        click(v.findViewById(R.id.button_three_cpr));
        assertEquals(main, body.getText().toString());
        click(v.findViewById(R.id.button_three_cpr));
        assertNotEquals(main, body.getText().toString());

        click(v.findViewById(R.id.button_one_cpr));
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals("tel:911", dial.getData().toString());

        ((BottomNavigationView) v.findViewById(R.id.bottom_navigation_cpr)).setSelectedItemId(R.id.cpr_faq);
        waitFor("the FAQ", () -> v.findViewById(R.id.cpr_faq_main).getVisibility() == View.VISIBLE);
        // Each tap on the question switches its answer between visible and gone.
        click(v.findViewById(R.id.cpr_q1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.cpr_a1).getVisibility());
        click(v.findViewById(R.id.cpr_q1));
        assertEquals(View.GONE, v.findViewById(R.id.cpr_a1).getVisibility());
    }

    @Test
    public void theMetronomeBeatsUntilPausedOrLeft() throws Exception {
        ManifestActivity act = open("32", null);
        View v = shown(act, CPRFragment.class).getView();
        MediaPlayer beat = player(shown(act, CPRFragment.class));
        // Pressing three and then two reaches the step where button two is the metronome's
        // play/pause, as its label shows.
        click(v.findViewById(R.id.button_three_cpr));
        click(v.findViewById(R.id.button_two_cpr));
        assertEquals(act.getString(R.string.play_pause_metronome), ((TextView) v.findViewById(R.id.button_two_cpr)).getText().toString());

        click(v.findViewById(R.id.button_two_cpr));
        // Five seconds is well past one 600 ms sound, so a player that is still playing shows the
        // beat repeats.
        advance(5000);
        assertTrue("beats on past its 600 ms sound", beat.isPlaying());
        click(v.findViewById(R.id.button_two_cpr));
        assertFalse(beat.isPlaying());

        click(v.findViewById(R.id.button_two_cpr));
        assertTrue(beat.isPlaying());
        // Stepping back stops the beat, just as pausing does.
        click(v.findViewById(R.id.button_three_cpr));
        assertFalse("back to step two stops it", beat.isPlaying());
        // Going forward and starting the beat again, then switching to the FAQ tab, must stop it.
        click(v.findViewById(R.id.button_two_cpr));
        click(v.findViewById(R.id.button_two_cpr));
        ((BottomNavigationView) v.findViewById(R.id.bottom_navigation_cpr)).setSelectedItemId(R.id.cpr_faq);
        waitFor("the FAQ", () -> !beat.isPlaying());
    }

    /** Autoplay reads each page aloud; the FAQ turns it off, and the switch shows it off too. */
    @Test
    public void autoplayFollowsItsSwitchAfterTheFaq() throws Exception {
        ManifestActivity act = open("32", null);
        View v = shown(act, CPRFragment.class).getView();
        android.widget.Switch autoplay = v.findViewById(R.id.auto_play_switch);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // With autoplay on, the next step's text is spoken, here the call body.
        click(autoplay);
        click(v.findViewById(R.id.button_two_cpr));
        assertEquals(act.getString(R.string.nine_one_one_call_body_cpr), tts.getLastSpokenText());

        BottomNavigationView nav = v.findViewById(R.id.bottom_navigation_cpr);
        // A visit to the FAQ tab turns autoplay off, and the switch must show as unchecked on
        // return; with autoplay off, a step speaks nothing.
        nav.setSelectedItemId(R.id.cpr_faq);
        nav.setSelectedItemId(R.id.cpr_main);
        waitFor("the CPR steps", () -> v.findViewById(R.id.tv_body_cpr).getVisibility() == View.VISIBLE);
        assertFalse(autoplay.isChecked());
        tts.clearLastSpokenText();
        click(v.findViewById(R.id.button_two_cpr));
        assertEquals(null, tts.getLastSpokenText());

        // Switching autoplay back on resumes speaking, here the main directions after a step back.
        click(autoplay);
        assertTrue(autoplay.isChecked());
        click(v.findViewById(R.id.button_three_cpr));
        assertEquals(act.getString(R.string.directions_main_cpr_body), tts.getLastSpokenText());
    }

    @Test
    public void backFromAnInfantChokingStepGoesToThePreviousInfantStep() throws Exception {
        ManifestActivity act = open("32", null);
        View v = shown(act, CPRFragment.class).getView();
        TextView body = v.findViewById(R.id.tv_body_cpr);
        ((BottomNavigationView) v.findViewById(R.id.bottom_navigation_cpr)).setSelectedItemId(R.id.cpr_choking);
        // Waits until the choking tab shows its main body before stepping.
        waitFor("the choking steps", () -> body.getText().toString().equals(act.getString(R.string.directions_main_choking_body)));

        // Three steps forward and then one back must land on infant step three, not on a step of
        // the main flow.
        click(v.findViewById(R.id.button_two_cpr));
        click(v.findViewById(R.id.button_two_cpr));
        click(v.findViewById(R.id.button_two_cpr));
        click(v.findViewById(R.id.button_three_cpr));
        assertEquals(act.getString(R.string.step_three_choking_body_infant), body.getText().toString());
    }

    /**
     * Reads the private mPlayer field by reflection; this throws if the field is renamed.
     */
    private static MediaPlayer player(CPRFragment f) throws Exception {
        java.lang.reflect.Field p = CPRFragment.class.getDeclaredField("mPlayer");
        p.setAccessible(true);
        return (MediaPlayer) p.get(f);
    }
}
