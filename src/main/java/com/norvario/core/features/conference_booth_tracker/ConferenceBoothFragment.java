/*
 * Shows a searchable list of conference booths with visited checkboxes and keeps the visit state
 * in the coordinator's cache. Booths come from the cache under the feed id plus "booths" when
 * present, otherwise from ConferenceBoothController's download; both paths set booths,
 * profileFields and subtypes before buildLayout builds the adapter. The subtypes "noChecks" and
 * "noVerification" decide whether checkboxes are hidden, toggle freely, or need a
 * BarcodeReaderFragment to confirm a visit. Each visit change updates booths, caches it and hands
 * the adapter a copy. Profile fields enable a menu for sharing visits and editing the profile
 * saved in shared preferences.
 */
package com.norvario.core.features.conference_booth_tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ConferenceBooth;
import com.norvario.core.models.ConferenceBoothFeed;
import com.norvario.core.models.ProfileField;
import com.norvario.core.parsers.ConferenceBoothController;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;
import com.squareup.moshi.KotlinJsonAdapterFactory;
import com.squareup.moshi.Moshi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class ConferenceBoothFragment extends OCVFragment {

    RecyclerView boothRecycler;
    /**
     * Feed id taken from the arguments; it is also the prefix of the booth cache key, so feed
     * "expo" stores its booths under "expobooths".
     */
    String feed;
    /**
     * Snapshot of every saved profile entry, taken in buildLayout; an empty map means no profile
     * has been saved.
     */
    Map<String, ?> savedProfile;
    /**
     * Master booth list: the checkbox listeners change it and it is written to the cache, while
     * the adapter only ever receives copies.
     */
    List<ConferenceBooth> booths;
    List<ProfileField> profileFields;
    ConferenceBoothFeed data;
    ArrayList<String> subtypes;
    /**
     * noChecks hides every checkbox; it is set only when there are no profile fields and subtypes
     * contains "noChecks".
     */
    Boolean isCorrect, noChecks;

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.conference_booth_main;
    }

    @Override
    public void onViewInflated() {
        boothRecycler = findViewById(R.id.booth_recycler);
        // Starts as an empty list so the field is non-null before either load path replaces it.
        profileFields = new Vector<>();
        feed = (String) arguments.get("feed");
        isCorrect = noChecks = false;
        // Cached booths skip the download entirely. In that case profileFields and subtypes are
        // read from the cache and the arguments, so the menu, the profile prompt and the
        // "noChecks" handling match a downloaded feed.
        if (mAct.transactionCoordinator.load("booths", (String.valueOf(arguments.get("feed")) + "booths")) != null) {
            booths = (List<ConferenceBooth>) mAct.transactionCoordinator.load("booths", (String.valueOf(arguments.get("feed")) + "booths"));
            subtypes = (ArrayList<String>) arguments.get("subtypes");
            profileFields = (List<ProfileField>) mAct.transactionCoordinator.load("profile_fields", (String) arguments.get("feed"));
            // Rebuilds the feed object that the profile prompt in buildLayout encodes to JSON.
            data = new ConferenceBoothFeed(booths, profileFields);
            if (profileFields != null && !profileFields.isEmpty()) {
                setHasOptionsMenu(true);
            } else if (subtypes != null && subtypes.contains("noChecks")) {
                noChecks = true;
            }
            buildLayout();
        } else {
            parseFeed();
        }

    }

    public void parseFeed() {
        // The loading indicator is stopped by buildLayout once a list is built.
        mAct.startLoading();
        new ConferenceBoothController(mAct).download(feed, new ReturnDelegate<ConferenceBoothFeed>() {
            @Override
            public void receive(ConferenceBoothFeed parsedInfo) {
                // A null feed is handled like a failed download and falls back to the cache
                // through error.
                if (parsedInfo != null) {
                    data = parsedInfo;
                    booths = parsedInfo.getBooths();
                    profileFields = parsedInfo.getProfileFields();
                    subtypes = (ArrayList<String>) arguments.get("subtypes");
                    if (profileFields != null && !profileFields.isEmpty()) {
                        setHasOptionsMenu(true);
                    } else if (subtypes != null && subtypes.contains("noChecks")) {
                        noChecks = true;
                    }
                    // Profile fields are cached under the plain feed id so a later open can skip
                    // the download. Booths are cached separately, when visits change or the
                    // fragment pauses.
                    mAct.transactionCoordinator.cache("profile_fields", (String) arguments.get("feed"), profileFields);
                    buildLayout();
                } else {
                    error("No content");
                }
            }

            @Override
            public void error(String error) {
                try {
                    // On failure the last cached booths and profile fields are used instead. Any
                    // exception thrown while doing so, including one from buildLayout, ends in a
                    // retry snackbar that calls parseFeed again.
                    booths = (List<ConferenceBooth>) mAct.transactionCoordinator.load("booths", (String.valueOf(arguments.get("feed")) + "booths"));
                    profileFields = (List<ProfileField>) mAct.transactionCoordinator.load("profile_fields", (String) arguments.get("feed"));
                    if (profileFields != null && !profileFields.isEmpty()) {
                        setHasOptionsMenu(true);
                    } else if (subtypes != null && subtypes.contains("noChecks")) {
                        noChecks = true;
                    }
                    if (booths != null && !booths.isEmpty()) {
                        // The cached-content notice appears only when there are cached booths to
                        // show.
                        mAct.showCacheMessage();
                    }
                    buildLayout();
                } catch (Exception e) {
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", new OCVSnackbarPackage("Retry", new Delegate() {
                        @Override
                        public void execute() {
                            parseFeed();
                        }
                    }));
                    OCVLog.e("OCV - Critical Error", error);
                }
            }
        });
    }

    public void buildLayout() {
        mAct.stopLoading();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mAct);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        boothRecycler.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(boothRecycler.getContext(), mLayoutManager.getOrientation());
        boothRecycler.addItemDecoration(itemDecor);
        // The adapter holds a Vector copy of booths, while booths stays the list that the
        // listeners update and cache.
        final BaseAdapter<BoothViewHolder, ConferenceBooth> adapter = new BaseAdapter<BoothViewHolder, ConferenceBooth>(mAct, boothRecycler, new Vector<>(booths), R.layout.conference_booth_item) {

            @Override
            public void onBind(BoothViewHolder holder, final ConferenceBooth item, final int position) {
                holder.title.setText(item.getTitle());
                holder.description.setText(item.getDescription());
                if(!mAct.isNullOrEmpty(item.getImageURL())) {
                    Glide.with(mAct).load(item.getImageURL()).into(holder.boothImage);
                    holder.boothImage.setVisibility(View.VISIBLE);
                } else {
                    holder.boothImage.setVisibility(View.GONE);
                }
                // Clears any listener left on a recycled holder before setChecked, so restoring
                // the stored state cannot fire another booth's listener.
                holder.visited.setOnCheckedChangeListener(null);
                holder.visited.setChecked(item.getVisited());
                // Three modes: noChecks hides the checkbox, barcode verification is the default,
                // and "noVerification" in subtypes allows free toggling.
                if (noChecks) {
                    holder.visited.setVisibility(View.GONE);
                } else if (subtypes == null || !subtypes.contains("noVerification")) {
                    holder.visited.setChecked(item.getVisited());
                    holder.visited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Any tap on an unvisited booth opens the scanner with the booth's
                            // barcode as correctBarcode. The checkbox shows the tap until the
                            // popped listener settles it.
                            if (!item.getVisited()) {
                                final BarcodeReaderFragment barcodeFrag = BarcodeReaderFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", "Barcode Scanner"), new SerialPair<>("analyticsID", "barcodeScanner"), new SerialPair<>("correctBarcode", item.getBarcode())));

                                // The listener is registered before newFragment, so it is in place
                                // when the scanner is popped; it reads barcodeFrag.correct at that
                                // point.
                                mAct.fragmentCoordinator.addOnFragmentPoppedListener(new Delegate() {
                                    @Override
                                    public void execute() {
                                        if (barcodeFrag.correct) {
                                            mAct.displayToast("Barcode Successfully Verified");
                                            item.setVisited(true);
                                            Date date = new Date();
                                            item.setTimestamp(date.toString());
                                            buttonView.setChecked(true);
                                            // item and booths.get(position) can be different
                                            // objects once the adapter's items were replaced from
                                            // the cache, so both are updated, and booths is the
                                            // list that gets cached.
                                            booths.get(position).setVisited(true);
                                            booths.get(position).setTimestamp(date.toString());
                                            mAct.transactionCoordinator.cache("booths", (String.valueOf(arguments.get("feed")) + "booths"), booths);
                                            // setItems rebinds the rows from booths, so each
                                            // checkbox shows the stored visit state.
                                            setItems(new Vector<>(booths));
                                            OCVDialog.dismiss();
                                        } else {
                                            mAct.transactionCoordinator.cache("booths", (String.valueOf(arguments.get("feed")) + "booths"), booths);
                                            // Rebinding clears the tick again, because this
                                            // booth's visited flag was never set.
                                            setItems(new Vector<>(booths));
                                            mAct.displayToast("Booth Verification Failed");
                                        }
                                    }
                                }, barcodeFrag);
                                mAct.fragmentCoordinator.newFragment(barcodeFrag);
                            } else {
                                // A visited booth cannot be unticked here; the box is set back to
                                // checked at once.
                                buttonView.setChecked(true);
                            }
                        }
                    });
                } else {
                    holder.visited.setChecked(item.getVisited());
                    holder.visited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Here the box toggles both ways, and unlike the verified path no
                            // timestamp is recorded.
                            if (isChecked) {
                                item.setVisited(true);
                                booths.get(position).setVisited(true);
                            } else {
                                item.setVisited(false);
                                booths.get(position).setVisited(false);
                            }
                            mAct.transactionCoordinator.cache("booths", (String.valueOf(arguments.get("feed")) + "booths"), booths);
                            setItems(new Vector<>(booths));
                        }
                    });
                }
            }

            @Override
            protected boolean inFilter(ConferenceBooth item, String query) {
                // Case-insensitive substring match on title or description; Locale.ENGLISH keeps
                // the lowercasing independent of the device locale. For example, the query "DEMO"
                // matches a booth titled "Live demo".
                return item.getTitle().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)) || item.getDescription().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH));
            }

            @Override
            protected BoothViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new BoothViewHolder(getView(parent));
            }
        };
        // On the first data change, replace the items with the cached visit state
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only the first data change loads from the cache. Later changes come from setItems
            // and must not be overwritten by stale cached state. With nothing cached yet (a first
            // open) the downloaded booths stay.
            boolean loadedFromCache = false;

            @Override
            public void onChanged() {
                if (!loadedFromCache) {
                    loadedFromCache = true;
                    Object cached = mAct.transactionCoordinator.load("booths", (String.valueOf(arguments.get("feed")) + "booths"));
                    if (cached != null) adapter.setItems(new Vector<>((List<ConferenceBooth>) cached));
                }
            }
        });
        // Reads all saved entries; an empty map means the profile was never filled in.
        savedProfile = mAct.getSharedPreferences("conference placeholder", Context.MODE_PRIVATE).getAll();
        // When profile fields exist but nothing is saved, the profile screen opens first and
        // receives the feed encoded as JSON by Moshi.
        if (profileFields != null && profileFields.size() > 0 && savedProfile.isEmpty()) {
            mAct.displayToast("Before tracking booths, please fill out your placeholder");
            mAct.fragmentCoordinator.newFragment(ConferenceProfileFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Profile"), new SerialPair("feed", feed), new SerialPair("toolbar", false), new SerialPair("profileFields", new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(ConferenceBoothFeed.class).toJson(data)))));
        }

        EditText search = findViewById(R.id.booth_search);
        // Applies any text already in the search box, then filters again on every change.
        adapter.filter(search.getText().toString());
        search.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String value) {
                adapter.filter(value);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Caches booths each time the fragment pauses, so visit changes survive leaving the
        // screen.
        mAct.transactionCoordinator.cache("booths", (String.valueOf(arguments.get("feed")) + "booths"), booths);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        TypedValue typedValue = new TypedValue();
        // The menu icons take the theme's foregroundColor attribute as their default color.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int foreground = typedValue.data;
        Context context = getContext();
        MaterialMenuInflater
                .with(context)
                .setDefaultColor(foreground)
                .inflate(R.menu.menu_conference_booth, menu);
        menu.findItem(R.id.menu_booth_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SharedPreferences savedProfile = mAct.getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
                boolean unfilled = false;
                // A field counts as unfilled when it is required, its type is not "3", and its
                // saved value is missing or empty; one such field blocks sharing.
                for (ProfileField field : profileFields) {
                    if (Boolean.TRUE.equals(field.getRequired()) && !field.getType().equals("3") && savedProfile.getString(field.getFieldID(), "").equals("")) {
                        unfilled = true;
                    }
                }
                if (unfilled) {
                    mAct.displayToast("Please fill out placeholder");
                } else {
                    // Built at the tap, so later visits and a profile saved from the prompt are in it.
                    mAct.share("Conference Booths", booths.toString() + "\n\nProfile: " + savedProfile.getAll().toString() + "\n");
                }
                // Returns false, so this listener does not mark the click as consumed.
                return false;
            }
        });
        menu.findItem(R.id.menu_booth_profile).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // adFeed is passed only when extend is true. The current booths and profile fields
                // are encoded as JSON again, so the profile screen sees the latest visits.
                mAct.fragmentCoordinator.newFragment(ConferenceProfileFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Profile"), new SerialPair("feed", feed), new SerialPair("toolbar", false), new SerialPair("adFeed", extend ? (Serializable) arguments.get("adFeed") : null), new SerialPair("extend", extend),
                        new SerialPair("profileFields", new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(ConferenceBoothFeed.class).toJson(new ConferenceBoothFeed(booths, profileFields))))));
                return false;
            }
        });
    }


    /**
     * Holds one row's views; bindViews looks them up in the item layout.
     */
    class BoothViewHolder extends BaseViewHolder {
        TextView title;
        TextView description;
        CheckBox visited;
        ImageView boothImage;

        public BoothViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.booth_title);
            description = findViewById(R.id.booth_description);
            boothImage = findViewById(R.id.booth_image_view);
            visited = findViewById(R.id.booth_visited);
        }
    }

    /**
     * Stores the options in a Bundle under the single "args" key and sets the activity reference
     * directly on the new fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment ret = new ConferenceBoothFragment();
        ret.setCoordinatorAct(act);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        ret.setArguments(arguments);
        return ret;
    }

    @Override
    public void onClick(View v) {

    }
}
