package com.norvario.core.features.blog;

import android.os.Bundle;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.BlogFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The blog list of the plain blog type: the same paged list as NewsBlogFragment (paginatedBlog
 * path, 15 per page, search, pull to refresh, a post opens PageFragment). The "push" feed (push
 * history of push 2.1) and a push that opens one post ("pushID") go to the legacy BlogFragment,
 * which reads them through BlogParser and opens the pushed post.
 */
public class PaginatedBlogFragment extends NewsBlogFragment {

    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {
        Map<String, Serializable> arguments = args.getArguments();
        // Checked before anything else, so push traffic never reaches the paged list, whatever
        // else the arguments hold.
        if ("push".equals(arguments.get("feed")) || arguments.get("pushID") != null) {
            return BlogFragment.newInstance(activity, args);
        }
        // The news layouts read the subtypes; callers that send none get an empty list, which
        // gives the plain "normal" blog type.
        if (arguments.get("subtypes") == null) {
            arguments.put("subtypes", new ArrayList<String>());
        }

        PaginatedBlogFragment frag = new PaginatedBlogFragment();
        frag.setCoordinatorAct(activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Same as the other overload, with the arguments in the other order.
     */
    public static BaseFragment newInstance(OCVArgs args, CoordinatorActivity activity) {
        return newInstance(activity, args);
    }

    /**
     * Parses one page of the paginatedBlog reply; an unreadable reply gives an empty feed.
     */
    public static BlogFeed getBlogFeed(String GET) {
        // Moshi gives earlier adapters precedence, so the string list adapter wins over the Kotlin
        // factory for the types it handles.
        JsonAdapter<BlogFeed> adapter = new Moshi.Builder().add(new StringArrayListMoshiAdapter()).add(new KotlinJsonAdapterFactory()).build().adapter(BlogFeed.class);
        // Kept as the result when parsing throws, so callers get an empty item list rather than an
        // exception.
        BlogFeed feed = new BlogFeed(null, new ArrayList<>());
        try {
            feed = adapter.fromJson(GET);
        } catch (Exception e) {
            OCVLog.e("", e.toString());
        }
        return feed;
    }

    /**
     * Same conversion as NewsBlogFragment, reachable through this class.
     */
    public static Vector<OCVItem> getOCVItems(List<BlogItem> entries) {
        return NewsBlogFragment.getOCVItems(entries);
    }
}
