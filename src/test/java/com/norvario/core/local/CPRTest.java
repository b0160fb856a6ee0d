package com.norvario.core.local;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.features.cpr.CPRFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class CPRTest extends LocalTest {

    /** The metronome's sound plays as a device would (a shadow player knows no media otherwise). */
    @org.junit.Before
    public void media() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600, 0));
    }

    @Test
    public void stepFlowsTheFaqAndCall911() throws Exception {
        ManifestActivity act = open("32", null);
        View v = shown(act, CPRFragment.class).getView();
        TextView body = v.findViewById(R.id.tv_body_cpr);
        String main = body.getText().toString();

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
        click(v.findViewById(R.id.cpr_q1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.cpr_a1).getVisibility());
        click(v.findViewById(R.id.cpr_q1));
        assertEquals(View.GONE, v.findViewById(R.id.cpr_a1).getVisibility());
    }
}
