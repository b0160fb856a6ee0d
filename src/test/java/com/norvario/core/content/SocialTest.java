/*
 * Drives three content features that hand off to other apps or screens: the social icon row (type
 * 47), the social links dialog (type 3) and preparedness (type 51). Tests check either the intents
 * the activity starts, through Robolectric's record of started activities, or the fragment shown
 * next. A failing social download must still hide the spinner.
 */
package com.norvario.core.content;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.preparedness.PreparednessFragment;
import com.norvario.core.features.social_media.SocialMediaComboFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends ContentTest {

    @Test
    public void theIconRowDialsAndMails() throws Exception {
        // Two icons: a phone item whose id is the number and an email item whose id is the
        // address.
        serve("cdn.content.example/public/social.json", "{\"data\":{\"socialItems\":[{\"type\":\"phone\",\"title\":\"Call\",\"id\":\"5551234\",\"message\":\"\"},"
                + "{\"type\":\"email\",\"title\":\"Mail\",\"id\":\"help@county.example\",\"message\":\"\"}]}}");
        ManifestActivity act = open("\"type\":\"47\",\"url\":\"https://cdn.content.example/public/social.json\"");
        SocialMediaComboFragment f = shown(act, SocialMediaComboFragment.class);
        waitFor("the icons", () -> count(list(f.getView(), R.id.recyclerView)) == 2);
        RecyclerView rv = list(f.getView(), R.id.recyclerView);
        // The tap goes to the row's imageView, which carries the click listener, not the row
        // itself.
        click(row(rv, 0).findViewById(R.id.imageView));
        Intent call = shadowOf(act).getNextStartedActivity();
        assertTrue(String.valueOf(call), call.getDataString().contains("5551234"));
        click(row(rv, 1).findViewById(R.id.imageView));
        Intent mail = shadowOf(act).getNextStartedActivity();
        // Mail may come wrapped in a chooser, in which case the real intent is its EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        // The address is accepted in either the data uri or the extras, since a mailto uri and an
        // email extra can each carry it.
        assertTrue(String.valueOf(mail), String.valueOf(mail.getDataString()).contains("help@county.example")
                || String.valueOf(mail.getExtras()).contains("help@county.example"));
    }

    @Test
    public void theSocialDialogListsItsLinks() throws Exception {
        serve("cdn.content.example/feeds/social.json", "{\"data\":[{\"id\":\"demo\",\"title\":\"Facebook\",\"type\":\"facebook\",\"message\":\"\"},"
                + "{\"id\":\"5551234\",\"title\":\"Call us\",\"type\":\"phone\",\"message\":\"\"}]}");
        // run starts on a plain home screen and then runs feature s, which shows its links in
        // OCVDialog.currentDialog.
        ManifestActivity act = run("\"s\":{\"title\":\"Follow\",\"type\":\"3\",\"url\":\"https://cdn.content.example/feeds/social.json\"}", null, "s");
        View dialog = OCVDialog.currentDialog.getWindow().getDecorView();
        clickText(dialog, "Facebook");
        Intent i = shadowOf(act).getNextStartedActivity();
        // The Facebook link is expected to end with the item's id, demo.
        assertTrue(String.valueOf(i), i.getDataString().endsWith("demo"));
    }

    @Test
    public void preparednessShowsTheBeforeTabAndAnArticleOpensItsPage() throws Exception {
        // The prep file names one blog key per tab, and each key is served under blogs/.
        serve("cdn.content.example/public/prep.json", "{\"data\":{\"before\":\"prep_b\",\"during\":\"prep_d\",\"after\":\"prep_a\"}}");
        // b2 is dated 2 and b1 is dated 1. The expected order, Make a plan above Pack a kit, puts
        // the older post first, unlike the news feed.
        serve("blogs/prep_b.json", "[" + post("b2", "Pack a kit", "<p>Water</p>", 2, "[]") + "," + post("b1", "Make a plan", "<p>Meet</p>", 1, "[]") + "]");
        serve("blogs/prep_d.json", "[" + post("d1", "Stay inside", "<p>x</p>", 1, "[]") + "]");
        serve("blogs/prep_a.json", "[" + post("a1", "Check on neighbours", "<p>x</p>", 1, "[]") + "]");
        ManifestActivity act = open("\"type\":\"51\",\"url\":\"https://cdn.content.example/public/prep.json\"");
        PreparednessFragment f = shown(act, PreparednessFragment.class);
        // Only the before tab's posts are expected to be on screen at first.
        waitForText(f.getView(), "Make a plan");
        assertTrue(texts(f.getView()).indexOf("Make a plan") < texts(f.getView()).indexOf("Pack a kit"));
        clickText(f.getView(), "Pack a kit");
        PageFragment page = shown(act, PageFragment.class);
        waitForText(page.getView(), "Pack a kit");
    }

    @Test
    public void socialMediaThatFailsToDownloadStopsTheSpinner() throws Exception {
        ManifestActivity act = open("\"type\":\"47\",\"url\":\"https://cdn.content.example/public/none.json\"");
        shown(act, SocialMediaComboFragment.class);
        waitForSpinnerGone(act);
    }
}
