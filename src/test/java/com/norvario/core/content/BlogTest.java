/*
 * Exercises the news blog feature against served JSON. Posts are built with post and served under
 * blogs/ by the name the feature url ends in, and the app is opened straight to the blog with
 * open. Each test then waits on the adapter's item count through list and count, because the
 * fragment loads, pages and filters asynchronously; rows are checked by their first text. The
 * cases cover a first page of 15, search, pull-to-refresh, clearing a search, posts without
 * images, urls without .json and a blog the server lacks.
 */
package com.norvario.core.content;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.R;
import com.norvario.core.features.blog.NewsBlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

public class BlogTest extends ContentTest {

    /**
     * Feature members for a blog of type 0 with subtype newsLayout1. Its url ends in
     * blog_news.json, the name that blog serves under blogs/.
     */
    private static final String NEWS = "\"type\":\"0\",\"subtypes\":[\"newsLayout1\"],\"url\":\"https://cdn.content.example/feeds/blog_news.json\"";

    /**
     * Serves n posts p1..pn titled Post 1..Post n, with post i dated 1700000000 + i seconds, so
     * Post n is the newest. For n = 3 the body is a three-element JSON array joined by commas.
     */
    private void blog(int n) throws Exception {
        StringBuilder b = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            b.append(i > 1 ? "," : "").append(post("p" + i, "Post " + i, "<p>Body " + i + "</p>", 1700000000L + i, "[]"));
        }
        serve("blogs/blog_news.json", b.append("]").toString());
    }

    /**
     * Calls the layout's private mListener directly, as a pull gesture would, since the test has
     * no touch input to drive the refresh. It throws NoSuchFieldException if that private field is
     * absent.
     */
    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void newsPagesSearchesRefreshesAndOpensAPost() throws Exception {
        blog(20);
        ManifestActivity act = open(NEWS);
        NewsBlogFragment frag = shown(act, NewsBlogFragment.class);
        // 15 rows out of 20 served posts is the size of the first page.
        waitFor("the first page", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 15);
        RecyclerView rv = list(frag.getView(), R.id.different_blog_recycler_small);
        // Newest first: Post 20 carries the largest date.
        assertEquals("Post 20", texts(row(rv, 0)).get(0));

        // Reaching the last row of page one loads the next page, which takes the list to all 20.
        rv.scrollToPosition(14);
        waitFor("the next page", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 20);

        EditText search = frag.getView().findViewById(R.id.search);
        // Matching ignores case, and "post 7" is not inside "Post 17", so exactly one row is left.
        search.setText("post 7");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 1);
        assertEquals("Post 7", texts(row(list(frag.getView(), R.id.different_blog_recycler_small), 0)).get(0));

        // Serves a 21st, newer post before refreshing. A refresh that really reloads therefore
        // puts Post 21 on top and drops back to one page of 15.
        blog(21);
        refresh(frag.getView().findViewById(R.id.different_blog_swipe_layout));
        waitFor("the refresh", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 15);
        rv = list(frag.getView(), R.id.different_blog_recycler_small);
        assertEquals("Post 21", texts(row(rv, 0)).get(0));

        // Row 0 is the first child view, the top post after the reload.
        click(row(rv, 0));
        PageFragment page = shown(act, PageFragment.class);
        assertEquals("Post 21", ((TextView) page.getView().findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void clearingASearchAfterPagingListsTheFirstPageAndPagesOnFromThere() throws Exception {
        blog(18);
        NewsBlogFragment frag = shown(open(NEWS), NewsBlogFragment.class);
        waitFor("the first page", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 15);
        list(frag.getView(), R.id.different_blog_recycler_small).scrollToPosition(14);
        waitFor("the next page", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 18);

        EditText search = frag.getView().findViewById(R.id.search);
        search.setText("post 7");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 1);
        search.setText("");
        // an action other than search or done reloads once (search reloads twice, see buildLayout)
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Clearing the search must restart paging: page one of 15 with Post 18 on top, then the
        // scroll adds only the remaining 3.
        waitFor("the first page again", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 15);
        assertEquals("Post 18", texts(row(list(frag.getView(), R.id.different_blog_recycler_small), 0)).get(0));
        list(frag.getView(), R.id.different_blog_recycler_small).scrollToPosition(14);
        waitFor("the second page again", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 18);
    }

    @Test
    public void aPostWithoutImagesIsListed() throws Exception {
        // Passing null images leaves the images key out of the post entirely, unlike the [] the
        // other tests send.
        serve("blogs/blog_news.json", "[" + post("p1", "No picture", "<p>Text</p>", 1700000000L, null) + "]");
        NewsBlogFragment frag = shown(open(NEWS), NewsBlogFragment.class);
        waitFor("the post", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 1);
    }

    @Test
    public void aBlogUrlWithoutJsonEndsItsKeyAtTheUrlEnd() throws Exception {
        blog(3);
        // The url lacks .json, yet the posts are still found under blogs/blog_news.json, so the
        // blog name is expected to run to the url's end.
        ManifestActivity act = open("\"type\":\"0\",\"subtypes\":[\"newsLayout2\"],\"url\":\"https://cdn.content.example/feeds/blog_news\"");
        NewsBlogFragment frag = shown(act, NewsBlogFragment.class);
        waitFor("the posts", () -> count(list(frag.getView(), R.id.different_blog_recycler_small)) == 3);
    }

    @Test
    public void aBlogTheServerDoesNotHaveStopsTheSpinner() throws Exception {
        // blog_gone is never served, so the download fails; the spinner must still end up hidden.
        ManifestActivity act = open(NEWS.replace("blog_news", "blog_gone"));
        shown(act, NewsBlogFragment.class);
        waitForSpinnerGone(act);
    }
}
