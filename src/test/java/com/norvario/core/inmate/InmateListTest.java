/*
 * Checks the inmate list (feature type "49" with url "apprissVine"): paging as it scrolls, the
 * sort spinner, search, and the "searchOnly" subtype. inmate builds one entry in the shape the
 * tests serve, serveInmates serves n of them booked a day apart, and inmatesManifest opens the app
 * to the list with an API key. The server's request log is cleared before each test, so checks on
 * the requested paths count only that test's requests. InmateDetailTest reuses inmate and
 * inmatesManifest.
 */
package com.norvario.core.inmate;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.ServedTest;
import com.norvario.core.features.appriss_vine.ApprissVineSearchFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** The inmate list (apprissVine): pages while scrolling, sorts and searches the jail's inmates. */
public class InmateListTest extends ServedTest {

    /** An inmate as the jail's API holds it; sec is the booking date. */
    static String inmate(String id, String name, long sec, String status) {
        // Each inmate has one charge, "THEFT " plus its id, which the detail tests wait for in the
        // page.
        return "{\"title\":\"" + name + "\",\"content\":\"<p>Booked " + name + "</p>\",\"_id\":{\"$id\":\"" + id + "\"},"
                + "\"inmateID\":\"" + id + "\",\"siteID\":\"s1\",\"agencyID\":\"g1\",\"date\":{\"sec\":" + sec + ",\"usec\":0},"
                + "\"custody_status_cd\":\"" + status + "\",\"images\":[{\"small\":\"\",\"large\":\"\"}],\"charges\":[\"THEFT " + id + "\"]}";
    }

    /** Stores n inmates, "INMATE 01" booked first, "INMATE n" last. */
    void serveInmates(int n) throws IOException {
        StringBuilder all = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // Ids and names are zero-padded to two digits, and each inmate is booked 86400 seconds
            // (one day) after the one before, so "INMATE n" is the newest.
            all.append(i > 1 ? "," : "").append(inmate(String.format("%02d", i), String.format("INMATE %02d", i), 1700000000L + i * 86400L, "IN"));
        }
        serve("feed-api.example/dev/inmates.json", "{\"entries\":[" + all + "]}");
    }

    static String inmatesManifest(String subtypes) {
        // The subtypes text is placed raw inside the JSON array, so callers pass quoted names or
        // an empty string.
        return manifest("\"inmates\":{\"title\":\"Inmates\",\"type\":\"49\",\"url\":\"apprissVine\",\"subtypes\":[" + subtypes + "]}",
                "\"openToFeature\":\"inmates\",\"xAPIKey\":\"key-1\"");
    }

    @Before
    public void noRequestsYet() {
        // Requests logged by earlier tests would otherwise count in the path checks.
        server.requests.clear();
    }

    static RecyclerView.Adapter<?> rows(ApprissVineSearchFragment list) {
        return list.getInmatesRecycler().getAdapter();
    }

    @Test
    public void listLoadsTheNextPageWhileScrolling() throws IOException {
        serveInmates(30);
        ManifestActivity act = start(inmatesManifest(""));
        ApprissVineSearchFragment list = shown(act, ApprissVineSearchFragment.class);
        // The first page holds 25 of the 30, and "INMATE 30" showing first means the newest
        // booking leads.
        waitFor("the first page", () -> rows(list) != null && rows(list).getItemCount() == 25);
        waitForText(list.getInmatesRecycler(), "INMATE 30");

        // Scrolling to row 20 of the 25 loads the rest, bringing the count to 30.
        list.getInmatesRecycler().scrollToPosition(20);
        waitFor("the second page", () -> rows(list).getItemCount() == 30);
        list.getInmatesRecycler().scrollToPosition(29);
        // The oldest inmate ends the list once the second page is in.
        waitForText(list.getInmatesRecycler(), "INMATE 01");
    }

    @Test
    public void sortingReordersTheList() throws IOException {
        serve("feed-api.example/dev/inmates.json", "{\"entries\":[" + inmate("01", "CARL", 1700000000L, "IN") + ","
                + inmate("02", "ADAM", 1700086400L, "IN") + "," + inmate("03", "BEN", 1700172800L, "IN") + "]}");
        // "nameZA" makes name Z to A the starting order, so CARL leads.
        ManifestActivity act = start(inmatesManifest("\"nameZA\""));
        ApprissVineSearchFragment list = shown(act, ApprissVineSearchFragment.class);
        waitFor("Z-A", () -> rows(list) != null && texts(list.getInmatesRecycler()).indexOf("CARL") == 0);

        // Spinner index 1 puts the newest booking first, so BEN (booked last) leads; index 3 sorts
        // A to Z, so ADAM leads.
        list.getSortingSpinner().setSelection(1);
        waitFor("newest first", () -> texts(list.getInmatesRecycler()).indexOf("BEN") == 0);
        list.getSortingSpinner().setSelection(3);
        waitFor("A-Z", () -> texts(list.getInmatesRecycler()).indexOf("ADAM") == 0);
    }

    @Test
    public void searchShowsTheMatchingInmates() throws IOException {
        serveInmates(12);
        ManifestActivity act = start(inmatesManifest(""));
        ApprissVineSearchFragment list = shown(act, ApprissVineSearchFragment.class);
        waitFor("the list", () -> rows(list) != null && rows(list).getItemCount() == 12);

        EditText search = list.getInmateSearch();
        // The search ignores case: "inmate 1" matches INMATE 10, 11 and 12 but not INMATE 01, and
        // INMATE 10 comes first.
        search.setText("inmate 1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search results", () -> rows(list).getItemCount() == 3);
        assertEquals("INMATE 10", texts(list.getInmatesRecycler()).get(0));
    }

    @Test
    public void searchOnlyFetchesNothingUntilSearched() throws IOException {
        serveInmates(3);
        ManifestActivity act = start(inmatesManifest("\"searchOnly\""));
        ApprissVineSearchFragment list = shown(act, ApprissVineSearchFragment.class);
        // With "searchOnly" the list starts with a prompt instead of inmates.
        waitForText(list.getView(), "Search by name or inmate ID to see results.");

        list.getInmateSearch().setText("02");
        list.getInmateSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(list.getInmatesRecycler(), "INMATE 02");
        assertEquals(1, rows(list).getItemCount());
        // No "apprissList" request is made in search-only mode; the result comes from a search
        // alone.
        assertEquals(0, server.requests.stream().filter(r -> r.path.contains("apprissList")).count());
    }

    @Test
    public void aSearchWithoutMatchesShowsNoInmates() throws IOException {
        serveInmates(3);
        ManifestActivity act = start(inmatesManifest(""));
        ApprissVineSearchFragment list = shown(act, ApprissVineSearchFragment.class);
        waitForText(list.getInmatesRecycler(), "INMATE 03");

        list.getInmateSearch().setText("nobody");
        list.getInmateSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search request must have been made and the held inmates emptied before the shown
        // rows are checked.
        waitFor("the search", () -> server.requests.stream().anyMatch(r -> r.path.contains("apprissSearch")) && list.getInmatesVector().isEmpty());
        waitFor("no inmates shown", () -> !texts(list.getView()).contains("INMATE 03"));
    }

    @Test
    public void searchOnlyKeepsTheResultsAfterADetail() throws IOException {
        serveInmates(3);
        ManifestActivity act = start(inmatesManifest("\"searchOnly\""));
        ApprissVineSearchFragment list = shown(act, ApprissVineSearchFragment.class);
        list.getInmateSearch().setText("02");
        list.getInmateSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(list.getInmatesRecycler(), "INMATE 02");

        // Opening a result and going back must bring the same list fragment back to the top.
        list.getInmatesRecycler().getChildAt(0).performClick();
        shown(act, com.norvario.core.features.appriss_vine.ApprissVineDetailFragment.class);
        act.onBackPressed();
        waitFor("the results again", () -> top(act) == list);
        // Runs posted work several times so any late reload would have landed before the rows are
        // checked.
        for (int i = 0; i < 20; i++) waitFor("the server to settle", () -> true);
        assertEquals(java.util.Collections.singletonList("INMATE 02"),
                texts(list.getInmatesRecycler()).stream().filter(t -> t.startsWith("INMATE")).collect(java.util.stream.Collectors.toList()));
        // Returning from the detail keeps the single result without fetching the full list.
        assertEquals(0, server.requests.stream().filter(r -> r.path.contains("apprissList")).count());
    }
}
