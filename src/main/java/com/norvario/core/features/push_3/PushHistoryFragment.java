/*
 * Shows the user's push notification history as a list split into Active and Inactive sections
 * under sticky headers, and can open one notification directly when a pushID argument is passed.
 * onViewInflated reads the cached history unless a pushID was given, registers a Push3Handler
 * callback that runs checkForUpdates on new pushes, and starts runHistoryAsync. Both background
 * paths initialise the client and token, ask Push3Handler to refresh, convert the raw items to
 * PushModel objects through addHistoryItems and cache them under "push"/"history". If the network
 * load fails, the cached list is used; an empty or unreadable cache starts push-registration
 * verification, which reruns the load after failures. setupRecycler sorts and splits the models,
 * rebuilds pushHistory into the display list that PushHistoryAdapter renders, and builds the
 * OCVItem vectors that PageFragment receives when a notification is opened.
 */
package com.norvario.core.features.push_3;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.PushHeader;
import com.norvario.core.models.PushModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class PushHistoryFragment extends OCVFragment {

    /**
     * Holds the converted models after a load, and after setupRecycler holds the display list with
     * header and placeholder rows; the adapter is given this same list reference.
     */
    private ArrayList<PushModel> pushHistory = new ArrayList<>();
    /**
     * Last non-null raw list passed to addHistoryItems.
     */
    private List<PushHistoryGetDataPushHistoryItem> pushHistoryRaw = new ArrayList<>();
    /**
     * Set together with pushID from the fragment arguments; cleared only once the requested push
     * has been launched.
     */
    private boolean openToPush = false;
    private String pushID = "";

    private boolean isUpdatingHistory = false;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Registered with Push3Handler in onViewInflated; it moves to the UI thread first, and
     * checkForUpdates then hands its work to networkCoordinator.
     */
    public Delegate onPushReceived = new Delegate() {
        @Override
        public void execute() {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkForUpdates();
                }
            });
        }
    };

    /**
     * Counts failed verifications across runs and is never reset, so the limit in runHistoryAsync
     * covers the whole life of the fragment.
     */
    int retryAttempts = 0;

    /**
     * oldPushHistory is the snapshot taken by runHistoryAsync and newPushHistory the one taken by
     * checkForUpdates; their sizes are compared to decide on a rebuild.
     */
    private List<PushHistoryGetDataPushHistoryItem> oldPushHistory, newPushHistory;

    /**
     * When true, the next runHistoryAsync pre-step calls startLoading and clears it; set when
     * opening to a push or when reading the cache throws.
     */
    boolean loading = false;
    /**
     * Passed from the background step to the completion step of runHistoryAsync: offline means the
     * cached list is shown, verify means no usable list was found.
     */
    private boolean offline = false;
    private boolean verify = false;

    public PushHistoryFragment() {
        header = "Push History";

    }
    /**
     * Stores args in the bundle under "args" and binds the fragment to the activity before
     * returning it.
     */
    public static BaseFragment newInstance(CoordinatorActivity a, OCVArgs args) {
        BaseFragment fragment = new PushHistoryFragment();
        fragment.setCoordinatorAct(a);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The header is set again on every resume, as well as in the constructor and in
        // onViewInflated.
        header = "Push History";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewInflated() {
        // The loading indicator starts before any data is read; setupRecycler stops it once it has
        // a non-null list.
        mAct.startLoading();
        setHasOptionsMenu(true);
        header = "Push History";
        // The pushID is removed from the arguments after reading, so it is consumed only once.
        if(arguments.containsKey("pushID") && arguments.get("pushID") != null) {
            openToPush = true;
            pushID = (String)arguments.get("pushID");
            arguments.remove("pushID");
        }
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.history_swipe);
        // Pull-to-refresh reruns the whole load, including the offline fallback and verification.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runHistoryAsync();
            }
        });

        // A normal open shows the cached list first; opening to a push skips the cache and
        // refreshes at once. If the cache read or cast throws, loading is set so the next run
        // shows the indicator.
        try {
            if (!openToPush) {
                pushHistory = (ArrayList<PushModel>) mAct.transactionCoordinator.load("push", "history");
            } else {
                checkForUpdates();
                loading = true;

            }
        }catch(Exception e){
            loading = true;

        }
        // The tag "PushHistoryFragment" identifies this callback within Push3Handler.
        Push3Handler.addPushCallback(onPushReceived, "PushHistoryFragment");
        // Runs on every open, whether or not the cache was read.
        runHistoryAsync();

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.push3_history_frag;
    }

    /**
     * The first delegate prepares the client and token and the second refreshes and compares
     * counts; null is passed as the third delegate, where runHistoryAsync passes a completion
     * step. Exceptions from the refresh are printed and swallowed.
     */
    private void checkForUpdates(){
        mAct.networkCoordinator.runAsync(new Delegate() {
            @Override
            public void execute() {
                Push3Handler.initClient(mAct);
                Push3Handler.loadToken(mAct);
            }
        }, new Delegate() {
            @Override
            public void execute() {
                try {
                Push3Handler.updatePushHistory();
                newPushHistory = Push3Handler.getPushHistory();
                    // Only a change in count leads to a rebuild: 5 old items and 6 new ones
                    // rebuild, while 5 and 5 do not.
                    if (oldPushHistory.size() != newPushHistory.size()) {
                        updatePushHistory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } ,null);
    }

    /**
     * A null list leaves both fields untouched; otherwise pushHistory is replaced by a new list
     * with one PushModel per raw item, in the same order.
     */
    private void addHistoryItems(List<PushHistoryGetDataPushHistoryItem> rawHistory){
        if(rawHistory != null) {
            pushHistoryRaw = rawHistory;
            pushHistory = new ArrayList<>();
            for (PushHistoryGetDataPushHistoryItem i:rawHistory) {
                pushHistory.add(new PushModel(i));
            }
        }
    }

    private void updatePushHistory(){
        // r keeps the previous list, because addHistoryItems replaces the field. For example, a
        // previous display list of two headers, three pushes and one "None" placeholder counts as
        // 3, so four new items are cached.
        ArrayList<PushModel> r = pushHistory;
        List<PushHistoryGetDataPushHistoryItem> pushHistoryNew = Push3Handler.getPushHistory();
        addHistoryItems(pushHistoryNew);
        // Headers and placeholder rows in the previous list are not counted; the same count means nothing changed
        if(r == null || countPushRows(r) != pushHistory.size()){
            mAct.transactionCoordinator.cache("push" ,"history", pushHistory);
        }
        // setupRecycler touches views, so it is posted to the UI thread.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupRecycler();
            }
        });

        // Stops the refresh spinner and clears the update flag once the rebuild has been posted.
        swipeRefreshLayout.setRefreshing(false);
        isUpdatingHistory = false;
    }

    /**
     * Counts rows that are neither PushHeader nor a "None" channel placeholder; calling equals on
     * the literal also skips rows whose channel is null.
     */
    private int countPushRows(List<PushModel> rows){
        int count = 0;
        for (PushModel p : rows) {
            if (!(p instanceof PushHeader) && !"None".equals(p.channel)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Passes three delegates to networkCoordinator: a pre-step that prepares the client, token and
     * loading indicator; a background step that loads and caches the history or falls back to the
     * cache; and a completion step that shows the offline message and then either builds the list
     * or starts verification.
     */
    private void runHistoryAsync(){
            mAct.networkCoordinator.runAsync(new Delegate() {
                @Override
                public void execute() {
                    Push3Handler.initClient(mAct);
                    Push3Handler.loadToken(mAct);
                    // The loading flag is consumed once, so later refreshes rely on the swipe
                    // spinner alone.
                    if (loading) {
                        mAct.startLoading();
                        loading = false;
                    }


                }
            }, new Delegate() {
                @Override
                public void execute() {
                    // Both flags are reset on each run so an earlier offline or verify state does
                    // not carry over.
                    offline = false;
                    verify = false;
                    try {
                        Push3Handler.updatePushHistory();
                        // This snapshot is what checkForUpdates later compares against.
                        oldPushHistory = Push3Handler.getPushHistory();
                        addHistoryItems(oldPushHistory);
                        // An empty result is not cached, so an earlier non-empty cache is kept.
                        if(!pushHistory.isEmpty()) {
                            mAct.transactionCoordinator.cache("push", "history", pushHistory);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        OCVLog.e("OCV - Push", "Something went wrong in Push History. Starting verify process!");

                        try {
                        // Falls back to the cached list and marks the view offline; an empty
                        // cache, or a load or cast that throws, sets verify instead.
                        pushHistory = (ArrayList<PushModel>) mAct.transactionCoordinator.load("push", "history");
                        offline = true;
                            if(pushHistory.isEmpty()) {
                                verify = true;
                            }
                        }catch (Exception w){
                            verify = true;
                        }
                    }
                }
            }, new Delegate() {
                @Override
                public void execute() {
                    // The toast and cache banner show only when the cached list replaced a failed
                    // load; otherwise any earlier banner is hidden.
                    if(offline){
                        mAct.displayToast("It seems you are offline. You are viewing cached data.");
                        mAct.showCacheMessage();
                    }else{
                        mAct.hideCacheMessage();
                    }
                    if (verify) {
                        // Verification is reached only when no list could be loaded from the
                        // network or the cache.
                        Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                            @Override
                            public void onSuccess() {
                                // Even after a verified registration the alert is shown, and
                                // whatever pushHistory holds is still laid out.
                                OCVDialog.createAlertDialog(mAct ,"Error", "Failed to get Push History, but your push registration is verified. Try restarting the app.");
                                setupRecycler();
                                return;
                            }

                            @Override
                            public void onFailure() {

                                retryAttempts ++;

                                // Failures 1 and 2 rerun the whole load; the third gives the final
                                // alert and stops.
                                if(retryAttempts < 3){
                                    runHistoryAsync();
                                }else {
                                    OCVDialog.createAlertDialog(mAct, "Error", "Failed to get Push History, and we were unable to verify your push registration. Try restarting the app.");
                                    return;
                                }
                            }


                        }, "");
                    } else {


                        // The usual path: a list was loaded from the network or the cache.
                        setupRecycler();
                    }
                }
            });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Resolves the theme's foregroundColor so the menu icons are tinted to match it.
        TypedValue tv = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, tv, true);
        int color = tv.data;
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_push , menu);

        // Opens the registration dialog; returning false leaves the click unconsumed, so normal
        // menu handling still runs.
        menu.findItem(R.id.menu_wizard).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                (new Registration(mAct)).initDialog();

                return false;
            }
        });
    }
/**
 * Rebuilt on every setupRecycler; the matching vector is passed as "items" to PageFragment both
 * when launching a requested push and when a row is tapped.
 */
Vector<OCVItem> activePushes =  new Vector<>();
    Vector<OCVItem> inactivePushes =  new Vector<>();
    /**
     * Does nothing while pushHistory is null, so the loading indicator stays until a list exists.
     */
    private void setupRecycler(){

       if(pushHistory != null) {
           mAct.stopLoading();
           swipeRefreshLayout.setRefreshing(false);
           ArrayList<PushModel> activePushItems = new ArrayList<>();
           ArrayList<PushModel> inactivePushItems = new ArrayList<>();
           // The comparison is negated to sort newest first: dates 100 and 200 put 200 first.
           Collections.sort(pushHistory, new Comparator<PushModel>() {
               @Override
               public int compare(PushModel pushModel, PushModel t1) {
                   return -Long.valueOf(pushModel.date).compareTo(t1.date);
               }
           });
           // Only active == 1 counts as active; any other value goes to the inactive section.
           for (PushModel i : pushHistory) {
               if (i.active == 1) {
                   activePushItems.add(i);
                   OCVLog.i("OCV - Push" ,"Active: "+i.channel);
               } else {
                   inactivePushItems.add(i);
               }
           }


           // pushHistory is replaced by the display list, which holds the two PushHeader rows.
           // updatePushHistory leaves headers and placeholder rows out of its count.
           pushHistory = new ArrayList<>();
           pushHistory.add(new PushHeader("Active"));
           // An empty section gets one placeholder row with channel "None"; countPushRows leaves
           // it out, and the adapter hides its channel line and gives it no click listener.
           if (activePushItems.size() == 0) {
               PushModel m = new PushModel();
               m.active = 1;
               m.channel = "None";
               m.push = "No entry available";
               m.summary = "No active notifications.";
               activePushItems.add(m);
           }
           pushHistory.addAll(activePushItems);
           pushHistory.add(new PushHeader("Inactive"));
           if (inactivePushItems.size() == 0) {
               PushModel m = new PushModel();
               m.active = 1;
               m.channel = "None";
               m.push = "No entry available";
               m.summary = "No inactive notifications.";
               inactivePushItems.add(m);
           }
           pushHistory.addAll(inactivePushItems);
           PushModel toLaunch = null;

           activePushes = new Vector<>();
           inactivePushes = new Vector<>();

           // Rows whose getTitle returns null are left out of the page vectors. Dates are stored
           // in seconds and multiplied by 1000 as a long, so 1,000 s becomes 1,000,000 ms.
           for (PushModel i : pushHistory) {
               if (i.getTitle() != null) {
                   OCVItem item = new OCVItem();
                   item.setTitle((i.active == 1 ? "Active" : "Inactive")+" - " + i.getTitle());
                   item.setDescription(i.getDescription());
                   Calendar c = Calendar.getInstance();
                   Date pushDate = new Date(i.date * 1000l);
                   c.setTime(pushDate);
                   item.setDate(c);
                   item.setImageUrls(new Vector<String>(i.imageUrls));
                   item.setThumbUrls(new Vector<String>(i.imageUrls));
                   item.setLang_content(i.getLang_content());
                   item.setLang_title(i.getLang_title());

                   if (i.active == 1) {
                       activePushes.add(item);
                   } else {
                       inactivePushes.add(item);
                   }
                   // The id is matched ignoring case; if several rows match, the last one wins.
                   if (i.id != null) {
                       if (i.id.equalsIgnoreCase(pushID)) {
                           toLaunch = i;
                       }
                   }
               }
           }
           // Only an active match is opened; an inactive or missing match gives a toast, and
           // openToPush stays set.
           if (openToPush) {
               if (toLaunch != null && toLaunch.active == 1) {
                   OCVItem item = new OCVItem();
                   item.setTitle(toLaunch.getTitle());
                   item.setDescription(toLaunch.getDescription());
                   Calendar c = Calendar.getInstance();
                   Date pushDate = new Date(toLaunch.date * 1000l);
                   c.setTime(pushDate);
                   item.setDate(c);
                   item.setImageUrls(new Vector<String>(toLaunch.imageUrls));
                   item.setThumbUrls(new Vector<String>(toLaunch.imageUrls));
                   item.setLang_content(toLaunch.getLang_content());
                   item.setLang_title(toLaunch.getLang_title());
                   // PageFragment gets the title, showDate, the item and the vector of its section
                   // so nearby notifications can be paged.
                   mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", toLaunch.getTitle()), new SerialPair("showDate", true), new SerialPair("item", item), new SerialPair("items", toLaunch.active == 1 ? activePushes : inactivePushes))));
                   openToPush = false;
               } else {
                   mAct.displayToast("This notification is no longer active.");
               }
           }

           // A new adapter is built on each call around the display list; StickyLayoutManager
           // takes the adapter as its StickyHeaderHandler to find the header rows.
           RecyclerView history = (RecyclerView) findViewById(R.id.history);
           PushHistoryAdapter adapter = new PushHistoryAdapter(mAct, pushHistory);
           history.setAdapter(adapter);
           StickyLayoutManager layoutManager = new StickyLayoutManager(mAct, adapter);
           history.setLayoutManager(layoutManager);
           mAct.stopLoading();
       }

    }

    private void removeHeaders(){
        for (PushModel i:pushHistory) {
            if(i instanceof PushHeader){
                pushHistory.remove(i);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Uses view type 0 for push rows and 1 for PushHeader rows, and exposes its list so headers
     * stick to the top while scrolling.
     */
    class PushHistoryAdapter extends RecyclerView.Adapter<PushHistoryAdapter.PushHistoryItemVM> implements StickyHeaderHandler {
        private CoordinatorActivity mAct;
        private ArrayList<PushModel> pushHistoryItems;
        public PushHistoryAdapter(CoordinatorActivity act , ArrayList<PushModel> items){
            this.mAct = act;
            this.pushHistoryItems = items;
        }
        @Override
        public PushHistoryItemVM onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 0 inflates push_item; any other type inflates push_header.
            return new PushHistoryItemVM(LayoutInflater.from(mAct).inflate(i == 0 ? R.layout.push_item : R.layout.push_header, viewGroup , false));
        }

        @Override
        public void onBindViewHolder(PushHistoryItemVM pushHistoryItemVM, int i) {
            PushModel item = pushHistoryItems.get(i);
            if(!(item instanceof PushHeader)) {
                // The summary is treated as HTML, so markup in it is rendered.
                pushHistoryItemVM.description.setText(Html.fromHtml(item.summary));
                // Only the first image URL is shown, center-cropped with 20-pixel rounded corners;
                // with no images the pending load is cleared and the image container is hidden.
                if (item.imageUrls != null && item.imageUrls.size() > 0) {
                    RequestOptions requestOptions = new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(20));
                    Glide.with(mAct)
                            .load(item.imageUrls.get(0))
                            .apply(requestOptions)
                            .into(pushHistoryItemVM.image);
                    pushHistoryItemVM.image.setContentDescription("image");
                    pushHistoryItemVM.pushContainer.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(mAct).clear(pushHistoryItemVM.image);
                    pushHistoryItemVM.pushContainer.setVisibility(View.GONE);
                }

                if (!item.channel.equals("None")) {
                    pushHistoryItemVM.via.setText("Via " + item.channel);
                } else {
                    pushHistoryItemVM.via.setText("");
                }
                // Absolute dates use a month/day/year pattern with a 24-hour hour field plus an
                // AM/PM marker, in English.
                SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm aa", Locale.ENGLISH);
                long now = System.currentTimeMillis();
                long date = item.date * 1000l;
                long timeBtwn = now - date;
                // 1000*60*60*24*7 is 604,800,000 ms, which fits in an int; pushes up to seven days
                // old show relative time from getTimeDifference, and older ones show the formatted
                // date.
                if (timeBtwn <= 1000 * 60 * 60 * 24 * 7) {
                    pushHistoryItemVM.via.setText(pushHistoryItemVM.via.getText() + " | " + mAct.getTimeDifference((int) item.date));
                } else {
                    pushHistoryItemVM.via.setText(pushHistoryItemVM.via.getText() + " | " + s.format(new Date(item.date * 1000l)));
                }
                // A "None" row's line starts as "" followed by " | ...", so it begins with " |"
                // and the whole line is hidden.
                if (pushHistoryItemVM.via.getText().toString().subSequence(0, 2).equals(" |")) {
                    pushHistoryItemVM.via.setVisibility(View.GONE);
                }
                // Placeholder rows get no click listener, so tapping them does nothing.
                if (!item.channel.equals("None")) {
                    pushHistoryItemVM.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OCVItem nItem = new OCVItem();
                            nItem.setTitle(item.getTitle());
                            nItem.setDescription(item.getDescription());
                            Calendar c = Calendar.getInstance();
                            Date pushDate = new Date(item.date * 1000l);
                            c.setTime(pushDate);
                            nItem.setDate(c);
                            nItem.setImageUrls(new Vector<String>(item.imageUrls));
                            nItem.setThumbUrls(new Vector<String>(item.imageUrls));
                            nItem.setLang_content(item.getLang_content());
                            nItem.setLang_title(item.getLang_title());
                            // The title is set again with the "Active"/"Inactive" prefix, matching
                            // the items built in setupRecycler.
                            nItem.setTitle((item.active == 1 ? "Active" : "Inactive")+" - " + item.getTitle());
                                // The extra text is the push time in the long date and time styles
                                // (style value 1), then the channel on a second line.
                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", item.getTitle()), new SerialPair("item", nItem), new SerialPair("extra", (DateFormat.getDateTimeInstance(1, 1)).format(new Long(item.date * 1000l)) +"\n"+"Channel: "+item.channel) ,  new SerialPair("items", item.active == 1 ? activePushes : inactivePushes))));
                        }
                    });
                }
            }else{
                // Header rows only get the app colour as their title background; the title text is
                // set below for both row kinds.
                mAct.updateBGToAppColor(pushHistoryItemVM.title);
            }
            // Both headers and pushes take their title from the push field, rendered as HTML.
            pushHistoryItemVM.title.setText(Html.fromHtml(item.push));
        }




        @Override
        public int getItemCount() {
            return pushHistoryItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for PushHeader rows and 0 for all others, which onCreateViewHolder uses to
            // choose the layout.
            PushModel item = pushHistoryItems.get(position);
            if(item instanceof PushHeader){
                return 1;
            }else{
                return 0;
            }
        }

        @Override
        public List<?> getAdapterData() {
            // The sticky-header layout manager reads this list to work out which positions are
            // headers.
            return pushHistoryItems;
        }

        class PushHistoryItemVM extends RecyclerView.ViewHolder {
            TextView title, description, via;
            ImageView image;
            ConstraintLayout pushContainer;

            public PushHistoryItemVM(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.push_title);
                description = itemView.findViewById(R.id.push_description);
                via = itemView.findViewById(R.id.push_channel);
                image = itemView.findViewById(R.id.push_image);
                pushContainer = itemView.findViewById(R.id.push_container);

                // Holders are marked not recyclable, so each bound view keeps the listener and
                // image it was given.
                setIsRecyclable(false);
            }
        }
    }

}
