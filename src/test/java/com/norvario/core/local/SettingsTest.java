package com.norvario.core.local;

import android.view.View;

import com.norvario.core.R;
import com.norvario.core.features.settings.DevFeedbackFragment;
import com.norvario.core.features.settings.LogFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.settings.VerticalsFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

public class SettingsTest extends LocalTest {

    @Test
    public void settingsOpenFeedbackLogAndApps() throws Exception {
        ManifestActivity act = open("16", null);
        View v = shown(act, SettingsFragment.class).getView();
        click(v.findViewById(R.id.settings_feedback));
        shown(act, DevFeedbackFragment.class);
        act.onBackPressed();
        click(shown(act, SettingsFragment.class).getView().findViewById(R.id.settings_log));
        shown(act, LogFragment.class);
        act.onBackPressed();
        click(shown(act, SettingsFragment.class).getView().findViewById(R.id.settings_apps));
        shown(act, VerticalsFragment.class);
    }
}
