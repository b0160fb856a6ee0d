/*
 * Drives the wellness check feature (type 50) from a served feed with one question. Each answer is
 * scored into one of two results, kept in a history list, opened with notes, shared and deleted.
 * take and history wrap a quiz run and the wait for the history to load. A second test checks that
 * a feed failing to download ends the loading state.
 */
package com.norvario.core.local;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.wellness_check.WellnessCheckDetailFragment;
import com.norvario.core.features.wellness_check.WellnessCheckFragment;
import com.norvario.core.features.wellness_check.WellnessCheckQuizFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WellnessCheckTest extends LocalTest {

    private static final String URL = "https://cdn.content.example/feeds/public/wellness.json";

    /** Takes the quiz's one question with the choice at row, and returns the result's detail. */
    private static WellnessCheckDetailFragment take(ManifestActivity act, WellnessCheckFragment f, int row) {
        // Starts the quiz, taps the choice at the given row, then the top button, which leads to
        // the result's detail.
        click(f.getView().findViewById(R.id.complete_wellness_check));
        WellnessCheckQuizFragment quiz = shown(act, WellnessCheckQuizFragment.class);
        click(row(list(quiz.getView(), R.id.wellness_quiz_choices), row).findViewById(R.id.wellness_check_quiz_item));
        click(quiz.getView().findViewById(R.id.wellness_check_top_button));
        return shown(act, WellnessCheckDetailFragment.class);
    }

    private static RecyclerView history(ManifestActivity act) {
        WellnessCheckFragment f = shown(act, WellnessCheckFragment.class);
        // Rows are read only after the fragment reports the history loaded and the activity's
        // loading has ended.
        waitFor("the history", () -> f.getLoaded() && !act.isLoading());
        return list(f.getView(), R.id.wellness_history);
    }

    @Test
    public void theQuizIsScoredAndKeptInTheHistoryWithNotesSharedAndDeleted() throws Exception {
        // The Yes choice scores 1, reaching healthProviderSum 1 and the provider result; No scores
        // 0, which gives No Test Needed.
        serve("cdn.content.example/feeds/public/wellness.json", "{\"data\":{\"healthProviderSum\":1,\"content\":{"
                + "\"noTestNeeded_Summary\":\"Fine\",\"noTestNeeded_SecondaryTitle\":\"Keep well\",\"noTestNeeded_Secondary\":\"-\","
                + "\"contactHealthcareProvider_Summary\":\"Call\",\"contactHealthcareProvider_SecondaryTitle\":\"Why\","
                + "\"contactHealthcareProvider_Secondary\":\"-\",\"wellnessCheckHistoryPlaceholderTitle\":\"No checks\","
                + "\"wellnessCheckHistoryPlaceholder\":\"Take one\",\"wellnessCheckStatus\":\"Status\"},"
                + "\"questions\":[{\"question\":\"Fever?\",\"content\":\"\",\"multi\":false,\"choices\":["
                + "{\"title\":\"Yes\",\"healthProviderScore\":1},{\"title\":\"No\",\"healthProviderScore\":0}]}]}}");
        ManifestActivity act = open("50", URL);
        history(act);
        WellnessCheckDetailFragment d = take(act, shown(act, WellnessCheckFragment.class), 0);
        assertTrue(texts(d.getView()).contains("Contact Your Healthcare Provider"));
        act.onBackPressed();
        history(act);
        d = take(act, shown(act, WellnessCheckFragment.class), 1);
        assertTrue(texts(d.getView()).contains("No Test Needed"));
        act.onBackPressed();
        RecyclerView rv = history(act);
        // The history lists the latest check first, and its titles differ in case from the detail
        // screen's.
        assertEquals(Arrays.asList("No Test Needed", "Contact your healthcare provider"),
                Arrays.asList(texts(row(rv, 0)).get(0), texts(row(rv, 1)).get(0)));

        click(row(rv, 1).findViewById(R.id.wellness_check_item));
        d = shown(act, WellnessCheckDetailFragment.class);
        ((EditText) d.getView().findViewById(R.id.wellness_detail_notes)).setText("Called Dr. Lee");
        menu(act, R.id.menu_share);
        // The share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the result title, lists each question with its answer, and
        // ends with the notes.
        assertTrue(text, text.startsWith("Contact Your Healthcare Provider\n") && text.contains("Fever?\n- Yes")
                && text.endsWith("Notes:\nCalled Dr. Lee\n"));

        menu(act, R.id.menu_delete);
        // Confirming the delete leaves one check, the later No Test Needed one.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        rv = history(act);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(texts(rv).contains("No Test Needed"));
    }

    @Test
    public void aFeedThatFailsToDownloadStopsTheLoading() throws Exception {
        // No feed is served at this url.
        ManifestActivity act = open("50", "https://cdn.content.example/feeds/public/missing.json");
        shown(act, WellnessCheckFragment.class);
        waitFor("the loading to stop", () -> !act.isLoading());
    }
}
