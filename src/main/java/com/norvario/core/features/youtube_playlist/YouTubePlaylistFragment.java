/*
 * Shows a YouTube playlist as a list and adds a dropdown search over the same playlist.
 * onViewInflated reads the playlist ID from the arguments, builds the playlistItems request URL
 * and fetches it once to fill the main RecyclerView through YouTubePlaylistAdapter. On the search
 * field's first layout pass it builds a PopupWindow holding a second list. It then fetches the
 * playlist again with download progress and sorts the results by title into the vector behind a
 * filtering adapter. It also wires focus, cancel, clear and typing so the popup opens, filters and
 * closes. Tapping a result in either list opens the video's watch page.
 */
package com.norvario.core.features.youtube_playlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.YouTubePlaylistModel;
import com.norvario.core.parsers.YouTubePlaylistParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

public class YouTubePlaylistFragment extends OCVFragment {

    /**
     * Playlist items endpoint of the YouTube Data API v3.
     */
    private static final String BASE_REQUEST = "https://www.googleapis.com/youtube/v3/playlistItems";

    private static final String GK = "YOUR_API_KEY";

    /**
     * Page size sent as maxResults, so one request asks for up to this many items.
     */
    private static final String maxResults = "50";

    /**
     * The query string ends with playlistId=, so callers only append the ID, as both fetches below
     * do with BASE_URL + playlistId.
     */
    private static final String BASE_URL = BASE_REQUEST + "?part=snippet&key=" + GK + "&maxResults=" + maxResults + "&playlistId=";

    private String playlistId;

    private RecyclerView videoRV;

    private TextView videoTitle, videoDesc;

    private ImageView thumbnail;

    private String youtubeBaseURL = "http://www.youtube.com/watch?v=";

    private Vector<YouTubePlaylistModel> videos;

    /**
     * Creates the fragment, links it to the coordinator activity and puts args into its argument
     * bundle under the key "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {
        YouTubePlaylistFragment youTubePlaylistFragment = new YouTubePlaylistFragment();

        youTubePlaylistFragment.setCoordinatorAct(activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        youTubePlaylistFragment.setArguments(bundle);

        return youTubePlaylistFragment;
    }

    @Override
    public void setLayoutID() {
        // Layout inflated for this fragment; onViewInflated looks up its views by ID.
        layoutID = R.layout.youtube_videos_frag;
    }

    @Override
    public void onViewInflated() {
        videoRV = (RecyclerView) findViewById(R.id.video_recycler);
        thumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoDesc = (TextView) findViewById(R.id.video_desc);

        // playlistId stays null when the argument is absent.
        if(arguments.get("playlistId") != null) {
            this.playlistId = (String) arguments.get("playlistId");
        }

        // First fetch, whose result becomes the main list. The layout manager, the MATCH_PARENT
        // layout params and the adapter are set only once data arrives, and an error is shown as a
        // toast.
        YouTubePlaylistParser.parse(null, null, new ReturnDelegate<Vector<YouTubePlaylistModel>>() {
            @Override
            public void receive(Vector<YouTubePlaylistModel> youTubePlaylistModels) {
                videoRV.setLayoutManager(new LinearLayoutManager(getActivity()));
                videoRV.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                YouTubePlaylistAdapter adapter = new YouTubePlaylistAdapter(mAct, youTubePlaylistModels);
                videoRV.setAdapter(adapter);
            }

            @Override
            public void error(String error) {
                mAct.displayToast(error);
            }
        },BASE_URL + playlistId);

        // These are final because the listeners below capture them.
        final EditText searchView = (EditText) findViewById(R.id.foobar_search);
        findViewById(R.id.foobar_v);
        final TextView cancelBtn = (TextView)findViewById(R.id.foobar_cancel);
        final ImageView clear = (ImageView)findViewById(R.id.clear);

        // The popup and its list are built once the search field has been laid out, when its
        // on-screen position and height can be read to place the dropdown.
        searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Consumes the back key-down while the search field holds key focus, so the event
                // is not passed on.
                searchView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });

                // Removing the listener first limits the rest of this block to one run; otherwise
                // each later layout pass would build another popup and start another download.
                searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LayoutInflater layoutInflater = LayoutInflater.from(mAct);
                View searchListLayout = layoutInflater.inflate(R.layout.search_list, null, false);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                final PopupWindow window = new PopupWindow(searchListLayout, -1, -2);

                // Lets the popup work alongside the soft keyboard, resizing around it instead of
                // being covered.
                window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean b) {
                        // Opens the popup only when the search field gains focus and the popup is
                        // not already showing, and reveals the cancel button.
                        if(v == searchView && b) {
                            if(!window.isShowing()) {
                                findViewById(R.id.foobar_cancel).setVisibility(View.VISIBLE);
                                // On API level 24 the popup is placed at an absolute y in the
                                // decor view: the field's top in the window plus getDP(8) plus the
                                // field's height. For example, top 200, getDP(8) returning 24 and
                                // height 120 give y = 344. Other levels anchor it as a dropdown
                                // offset getDP(8) below the field.
                                if(Build.VERSION.SDK_INT == 24) {
                                    int[] pos = new int[2];
                                    searchView.getLocationInWindow(pos);
                                    int y = pos[1];

                                    window.showAtLocation(mAct.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y + mAct.getDP(8) + searchView.getHeight());
                                } else {
                                    window.showAsDropDown(searchView, 0, mAct.getDP(8), Gravity.END|Gravity.RIGHT);
                                }
                                Log.d("DROP DOWN", "ACTIVATED");
                            }
                        }
                    }
                });

                // Cancel undoes the focus path: it hides the keyboard, drops focus, hides the
                // cancel button and closes the popup.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAct.hideKeyboard();

                        searchView.clearFocus();
                        v.setVisibility(View.GONE);
                        window.dismiss();
                    }
                });

                // The result list lives inside the popup's content view, not the fragment layout.
                final RecyclerView view = (RecyclerView) window.getContentView().findViewById(R.id.search_list);
                view.setLayoutManager(new LinearLayoutManager(mAct));

                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setText("");
                    }
                });

                // Any vertical scroll of the results hides the keyboard; horizontal-only scrolls
                // leave it open.
                view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if(dy != 0) {
                            mAct.hideKeyboard();
                        }
                    }
                });

                // Shared with the adapter below and filled by the second fetch.
                final Vector<YouTubePlaylistModel> items = new Vector<>();

                // Filtering adapter over items: onBind sets the title and makes a tap open the
                // video.
                final BaseAdapter<SearchViewHolder, YouTubePlaylistModel> adapter = new BaseAdapter<SearchViewHolder, YouTubePlaylistModel>(mAct, view, items, R.layout.search_item) {
                    @Override
                    protected SearchViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        return new SearchViewHolder(getView(parent));
                    }

                    @Override
                    public void onBind(SearchViewHolder viewHolder, final YouTubePlaylistModel item, int position) {
                        viewHolder.title.setText(item.getTitle());

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeBaseURL + item.getVideoID())));
                            }
                        });
                    }

                    @Override
                    protected boolean inFilter(YouTubePlaylistModel item, String filter) {
                        // Case-insensitive substring match on title or description, with both
                        // sides lowercased in the English locale; for example, filter "Intro"
                        // matches a title "intro to chords".
                        return item.getTitle().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))
                                || item.getDescription().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH));
                    }
                };

                // Progress panel inside the popup, shown until the search data arrives.
                final RelativeLayout searchDownloading = (RelativeLayout) window.getContentView().findViewById(R.id.search_downloading);
                final TextView searchDownloadingProgress = (TextView) searchDownloading.findViewById(R.id.search_progress);
                final ProgressBar mpbSearch = (ProgressBar)searchDownloading.findViewById(R.id.pb_search);

                // Each text change refilters the results and shows the clear icon only when the
                // text is non-empty.
                searchView.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String newText) {
                        adapter.filter(newText);

                        findViewById(R.id.clear).setVisibility(mAct.isNullOrEmpty(newText) ? View.GONE : View.VISIBLE);
                    }
                });

                final String url = BASE_URL + playlistId;

                // Second fetch of the same URL, this time with a progress delegate; its results
                // fill the search list, not the main list.
                YouTubePlaylistParser.parse(new ReturnDelegate<Vector<YouTubePlaylistModel>>() {
                    @Override
                    public void receive(Vector<YouTubePlaylistModel> youTubePlaylistModels) {
                        // The progress panel is hidden for any result, empty or not.
                        searchDownloading.setVisibility(View.GONE);
                        if(youTubePlaylistModels.size() > 0) {
                            // Sorted by title with String.compareTo, which is case-sensitive, so
                            // uppercase initials sort before lowercase ones.
                            Collections.sort(youTubePlaylistModels, new Comparator<YouTubePlaylistModel>() {
                                @Override
                                public int compare(YouTubePlaylistModel o1, YouTubePlaylistModel o2) {
                                    return o1.getTitle().compareTo(o2.getTitle());
                                }
                            });
                            items.addAll(youTubePlaylistModels);
                        }
                    }

                    @Override
                    public void error(String error) {

                    }
                }, url, new ValueDelegate<Float>() {
                    @Override
                    public void execute(final Float percentage) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // percentage is a fraction scaled to whole percent and truncated,
                                // so 0.437 becomes 43. These view updates are posted to the UI
                                // thread because views may only be changed there.
                                mpbSearch.setProgress((int) (percentage * 100));
                                OCVLog.d("OCV - Information", (int) (percentage * 100) + "% downloaded");
                                searchDownloadingProgress.setText("Downloading Search Data \n" + (int) (percentage * 100) + "%");
                            }
                        });
                    }

                    @Override
                    public void execute() {

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Row holder for search results; title is filled in onBind.
     */
    class SearchViewHolder extends BaseViewHolder {
        TextView title;
        ImageView iv;

        public SearchViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.search_result_title);
            iv = (ImageView) v.findViewById(R.id.onc_vid_list_icon);
        }

        /**
         * Looks up title again from itemView; iv is set only in the constructor.
         */
        @Override
        public void bindViews() {
            title = (TextView) itemView.findViewById(R.id.search_result_title);
        }
    }

}
