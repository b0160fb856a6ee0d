/*
 * Shows a scrollable, searchable list of contacts loaded from a feed, with an optional
 * letter-sectioned directory view and an action dialog for each contact. onViewInflated wires the
 * fast scroller and reads the arguments, then runs either build, when nothing is loaded yet, or
 * bind, when items are already held. build parses the feed on a background thread and caches the
 * result under the same "contacts"/feed key that preCache fills. In directory mode it also sorts
 * the contacts and inserts header items before calling bind. bind picks a row layout, creates
 * ContactsAdapter and hooks the search field to its filter. The adapter reads the shared items,
 * sectionsMap, uniqueCharacters, subtypes and iconCard fields, so these must be set before rows
 * are bound.
 */
package com.norvario.core.features.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.ContactIconView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Fragment whose fields carry state from loading into binding. items holds the rows, including any
 * inserted headers; sectionsMap and uniqueCharacters describe the letter sections; subtypes and
 * iconCard steer how each row is drawn.
 */
public class ContactsFragment extends OCVFragment {

    public ContactsFragment() {
        // The field is final with no initializer, so it is assigned here. onViewInflated compares
        // mAct.getNavBarColor() against it, and an equal result makes the search bar take the app
        // color instead.
        DEFAULT_VALUE = -54;
    }

    /**
     * Stays null until build receives data; onViewInflated uses that null to choose between
     * loading and rebinding. In directory mode it also holds the inserted header items, whose
     * contact type is 1.
     */
    Vector<OCVItem> items;
    RecyclerView recyclerView;
    VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Maps an upper-cased first letter to its section index, meaning the number of headers before
     * it, not its list position. It is filled in build and read by getSectionForPosition.
     */
    Map<String, Integer> sectionsMap = new HashMap<>();
    /**
     * Section names in the order their headers were inserted, returned by getSections. It is only
     * filled in directory mode and stays null otherwise.
     */
    Object[] uniqueCharacters;
    EditText search;
    String feed;
    /**
     * Option strings from the arguments that onBind and getScaleType test with contains, such as
     * "noImages", "imageFit", "imageStretch" and "imageCenter".
     */
    ArrayList<String> subtypes;
    /**
     * Set from the "iconCard" argument in build before bind runs. It switches onBind to the
     * icon-row mode, where most text fields are left untouched.
     */
    Boolean iconCard = false;
    final int DEFAULT_VALUE;

    /**
     * Loads a feed ahead of time and stores it under the same "contacts"/feed key that build later
     * falls back to. A null result runs neither receive nor error on onFinish, so the caller gets
     * no message in that case.
     */
    public static void preCache(CoordinatorActivity activity, String title, String feed, ReturnDelegate<String> onFinish) {

         ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> data) {
                if (data != null) {
                    activity.transactionCoordinator.cache("contacts", feed, data);
                    onFinish.receive(title + " finished downloading.");
                }
            }

            @Override
            public void error(String error) {
                onFinish.error(title + " was unable to be downloaded. \nError: " + error);
            }
        }, feed);
    }

    /**
     * Stores the OCVArgs under the "args" key of the fragment's Bundle and attaches the
     * coordinator activity before the fragment is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity context, OCVArgs args) {
        BaseFragment thisFrag = new ContactsFragment();
        thisFrag.setCoordinatorAct(context);
        Bundle thisBundle = new Bundle();
        thisBundle.putSerializable("args", args);
        thisFrag.setArguments(thisBundle);
        return thisFrag;
    }

    /**
     * The order matters: subtypes, search and feed are assigned before build or bind runs. The
     * parse call inside build reads feed, and bind adds listeners to search.
     */
    @Override
    public void onViewInflated() {

        recyclerView = findViewById(R.id.contacts_recycler);
        fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);

        SectionTitleIndicator sectionTitleIndicator = (SectionTitleIndicator) findViewById(R.id.fast_scroller_section_title_indicator);
        fastScroller.setRecyclerView(recyclerView);

        // Sends the list's scroll events to the fast scroller so that its handle and section
        // indicator follow the list.
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
        fastScroller.setSectionIndicator(sectionTitleIndicator);

        // The unchecked cast only fails when the stored value is not an ArrayList. In that case an
        // empty list is used, so the later contains checks still run.
        try{
            subtypes = (ArrayList<String>) arguments.get("subtypes");
        } catch (ClassCastException e) {
            subtypes = new ArrayList<>();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
        recyclerView.setLayoutManager(layoutManager);

        search = findViewById(R.id.search);

        feed = (String) arguments.get("feed");

        // A non-null items means data survived from an earlier load, for example when the view is
        // recreated on the same fragment instance, so it is rebound without parsing again.
        if (items == null) {
            build();
        } else {
            bind();
        }
        LinearLayout searchBar = findViewById(R.id.searchBar);
        // Uses the activity's navigation bar color unless it equals the DEFAULT_VALUE sentinel, in
        // which case updateBGToAppColor styles the bar.
        if (mAct.getNavBarColor() != DEFAULT_VALUE) {
            searchBar.setBackgroundColor(mAct.getNavBarColor());
        } else {
            mAct.updateBGToAppColor(searchBar);
        }
    }

    //region Other Overridden Methods & Listeners
    @Override
    public void onClick(View view) {

    }
    //endregion

    private void handle911Popup() {
        // containsKey guards the lookup, so the prompt appears only when "911popup" is present and
        // true.
        if (arguments.containsKey("911popup") && (Boolean) arguments.get("911popup")) {
            // setOnDismissListener takes the place of any dismiss listener the open dialog already
            // had, so the prompt appears after that dialog closes.
            if (OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing()) {
                // Wait for the dialog currently on screen to close before showing the emergency prompt
                OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The confirm button places a call to 911 through the transaction
                        // coordinator.
                        OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close", new Delegate() {
                            @Override
                            public void execute() {
                                mAct.transactionCoordinator.call("911");
                            }
                        });
                    }
                });
            } else {
                // No dialog is on screen, so the same prompt is shown at once.
                OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.transactionCoordinator.call("911");
                    }
                });
            }
        }
    }

    /**
     * Shows the loading state, may show the emergency prompt, then parses the feed off the main
     * thread. Success ends in bind, and failure falls back to the cache or offers a retry.
     */
    public void build() {
        mAct.startLoading();
        handle911Popup();

        // Read here rather than in onBind so that the flag is in place before bind creates the
        // adapter.
        iconCard = arguments.containsKey("iconCard") && (Boolean) arguments.get("iconCard");
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Lowers the worker thread's priority so that parsing competes less with UI work.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> data) {
                        if (data != null) {

                            items = data;

                            // Caches the unsorted, header-free data, because data itself is never
                            // modified below.
                            mAct.transactionCoordinator.cache("contacts", (String) arguments.get("feed"), data);

                            // Directory mode turns the flat list into letter sections with header
                            // rows. The argument is unboxed directly, so it must be present.
                            if ((Boolean) arguments.get("directory")) {
                                // Works on a copy so that type-1 items can be removed while
                                // iterating items. Removing from the Vector being iterated would
                                // throw ConcurrentModificationException. After this pass, only the
                                // headers inserted below carry type 1.
                                List<OCVItem> o = Collections.list(items.elements());
                                for (OCVItem item : items) {
                                    if (item.getContactType() == 1) {
                                        o.remove(item);
                                    }
                                }
                                // Headers are inserted at the first item seen for each letter, so
                                // the pass relies on this sort to keep items with the same first
                                // letter together.
                                Collections.sort(o, new ContactsComparator());

                                ArrayList<String> sectionNames = new ArrayList<>();
                                // The upper-cased first characters that already have a header;
                                // titles must be non-empty.
                                java.util.Set<Character> seenLetters = new java.util.HashSet<>();
                                // sectionsCount is the number of headers inserted so far, and
                                // position is the item's index within o. Their sum is the item's
                                // current index in items. For example, with o = [Adams, Baker,
                                // Brown], "A" goes in at 0+0, and "B" goes in at 1+1=2. Brown adds
                                // no header, which gives [A, Adams, B, Baker, Brown].
                                int sectionsCount = 0;
                                int position = 0;
                                // items is rebuilt from the sorted, header-free list before the
                                // headers are spliced in.
                                items = new Vector<>(o);
                                for (OCVItem item : o) {
                                    // Check to see if the section is already cached
                                    if (seenLetters.add(item.getTitle().toUpperCase(Locale.ENGLISH).charAt(0))) {

                                        OCVItem sectionItem = new OCVItem();
                                        // A header is an otherwise empty item whose title is the
                                        // single upper-cased letter, marked with type 1 so the
                                        // adapter inflates the header layout for it.
                                        sectionItem.setTitle(item.getTitle().toUpperCase(Locale.ENGLISH).substring(0, 1));
                                        sectionItem.setContactType(1);
                                        items.add(position + sectionsCount, sectionItem);

                                        sectionNames.add(item.getTitle().toUpperCase(Locale.ENGLISH).substring(0, 1));
                                        // For the example above, this records "A"→0 and "B"→1.
                                        sectionsMap.put(item.getTitle().toUpperCase(Locale.ENGLISH).substring(0, 1), sectionsCount);
                                        sectionsCount++;
                                    }
                                    position++;
                                }

                                // Copied into an Object array because getSections must return
                                // Object[].
                                uniqueCharacters = new Object[sectionNames.size()];

                                for (int i = 0; i < sectionNames.size(); i++) {
                                    uniqueCharacters[i] = sectionNames.get(i);
                                }
                            }
                            bind();
                        } else {
                            // A null result is routed through the error path, so it gets the same
                            // cache fallback.
                            error("No content");
                        }
                    }

                    @Override
                    public void error(String error) {
                        try {
                            // Falls back to what preCache or an earlier build stored under the
                            // same "contacts"/feed key, passed through receive so directory mode
                            // gets its headers and sections. A missing or wrongly typed entry
                            // reaches the catch and offers a retry.
                            Vector<OCVItem> cached = (Vector<OCVItem>) mAct.transactionCoordinator.load("contacts", feed);
                            if (cached == null) {
                                throw new IllegalStateException("No cached content");
                            }
                            mAct.showCacheMessage();
                            // Runs the cached data through the full success path: it is re-cached,
                            // gets directory headers and is bound. An exception thrown anywhere in
                            // that path also lands in the catch below.
                            receive(cached);
                        } catch (Exception oops) {
                            // Retry calls build again, which starts a new parse thread and shows
                            // the loading state again.
                            mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                                    new OCVSnackbarPackage("Retry", new Delegate() {
                                        @Override
                                        public void execute() {
                                            build();
                                        }
                                    }));
                            OCVLog.e("OCV - Critical Error", error);
                        }
                    }
                }, feed);
            }
        });
        thread.start();
        // The started thread is handed to the network coordinator after start.
        mAct.networkCoordinator.addThread(thread);
    }

    /**
     * Ends the loading state and creates the adapter for items. The bio layout takes precedence
     * over iconCard, and otherwise the plain contact layout is used. It then hides search and the
     * fast scroller according to the arguments.
     */
    public void bind() {
        mAct.stopLoading();

        final BaseAdapter baseAdapter;

        if (arguments.containsKey("bio") && (Boolean) arguments.get("bio")) {
            baseAdapter = new ContactsAdapter(mAct, recyclerView, items, R.layout.contacts_bio_item);
            search.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String s) {
                    // The query is lower-cased in the English locale because inFilter lower-cases
                    // each field the same way, which makes matching case-insensitive.
                    baseAdapter.filter(s.toLowerCase(Locale.ENGLISH));
                }
            });
        } else if (arguments.containsKey("iconCard") && (Boolean) arguments.get("iconCard")){
            baseAdapter = new ContactsAdapter(mAct, recyclerView, items, R.layout.contacts_iconcard_item);
            search.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String s) {
                    baseAdapter.filter(s.toLowerCase(Locale.ENGLISH));
                }
            });
        } else {
            baseAdapter = new ContactsAdapter(mAct, recyclerView, items, R.layout.contacts_item);
            search.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String s) {
                    baseAdapter.filter(s.toLowerCase(Locale.ENGLISH));
                }
            });
        }

        // When "hasSearch" is false, the field, its icon and the whole bar are all hidden.
        if (!((Boolean) arguments.get("hasSearch"))) {
            search.setVisibility(View.GONE);
            MaterialIconView searchIcon = findViewById(R.id.searchIcon);
            searchIcon.setVisibility(View.GONE);
            findViewById(R.id.searchBar).setVisibility(View.GONE);
        }

        if (!(Boolean) arguments.get("directory")) {
            // Outside directory mode there are no sections, so the fast scroller is hidden.
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.contacts_frag;
    }

    /**
     * Builds the icon row for iconCard contacts from phone, email, website, address and
     * description. Icons for present fields come first, in that order, and absent ones follow as
     * invisible placeholders. For example, with only phone and address present, the row is phone,
     * address, then hidden email, website and description.
     */
    private void buildIcons(ContactsViewHolder holder, OCVItem item) {
        final ArrayList<ContactIconView> actualIcons = new ArrayList<>();
        final ArrayList<ContactIconView> placeholderIcons = new ArrayList<>();

        ArrayList<Pair<String, Integer>> iconFields = new ArrayList<>();

        iconFields.add(new Pair<>(item.getPhone(), R.drawable.singlecontactphone));
        iconFields.add(new Pair<>(item.getEmail(), R.drawable.singlecontactemail));
        iconFields.add(new Pair<>(item.getUrl(), R.drawable.singlecontactwebsite));
        iconFields.add(new Pair<>(item.getAddress(), R.drawable.singlecontactdirections));
        iconFields.add(new Pair<>(item.getDescription(), R.drawable.other1));

        for (Pair<String, Integer> iconField : iconFields) {
            ContactIconView iconView = generateImageView(iconField.second);
            if (!mAct.isNullOrEmpty(iconField.first)) {
                // "primaryColor" must be a string that Color.parseColor accepts, such as
                // "#RRGGBB". It is parsed again for each present icon.
                int accentColor = Color.parseColor((String) arguments.get("primaryColor"));

                // The cast depends on circle_dark_bg, which generateImageView sets, inflating to a
                // GradientDrawable. Its fill becomes the accent color and the glyph is tinted
                // white.
                GradientDrawable gradientDrawable = (GradientDrawable) iconView.getBackground();

                gradientDrawable.setColor(accentColor);
                iconView.setImageTintList(ColorStateList.valueOf(Color.WHITE));

                actualIcons.add(iconView);
            } else {
                // Keeps its slot in the row so the icons stay aligned
                iconView.setVisibility(View.INVISIBLE);
                placeholderIcons.add(iconView);
            }
        }

        // Present icons are added before placeholders, so visible icons line up from the start of
        // the row.
        for (ContactIconView actualIcon : actualIcons) {
            holder.icons.addView(actualIcon);
        }

        for (ContactIconView placeholderIcon : placeholderIcons) {
            holder.icons.addView(placeholderIcon);
        }
    }

    /**
     * The first matching subtype wins, checked in this order: imageFit, imageStretch, imageCenter.
     * For example, a list holding both "imageStretch" and "imageCenter" gives FIT_XY, and a list
     * with none of them gives CENTER_CROP.
     */
    private ImageView.ScaleType getScaleType() {

        if (subtypes.contains("imageFit")) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if (subtypes.contains("imageStretch")) {
            return ImageView.ScaleType.FIT_XY;
        } else if (subtypes.contains("imageCenter")) {
            return ImageView.ScaleType.CENTER;
        }

        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Creates one round icon with the given drawable on the circle_dark_bg background, with 5 dp
     * side margins and 6 dp padding converted through getDP.
     */
    private ContactIconView generateImageView(int imageRef) {
        ContactIconView imageView = new ContactIconView(mAct);

        imageView.setImageResource(imageRef);
        imageView.setBackgroundResource(R.drawable.circle_dark_bg);

        // A size of zero with weight 1 makes a LinearLayout parent split its space equally among
        // the icons.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0, 1);
        param.setMargins(mAct.getDP(5), 0, mAct.getDP(5), 0);
        imageView.setLayoutParams(param);

        imageView.setPadding(mAct.getDP(6), mAct.getDP(6), mAct.getDP(6), mAct.getDP(6));

        return imageView;
    }

    /**
     * Adapter for contact rows (view type 0) and header rows (view type 1). It implements
     * SectionIndexer so that the fast scroller can show section titles.
     */
    private class ContactsAdapter extends BaseAdapter<ContactsViewHolder, OCVItem> implements SectionIndexer {

        ContactsAdapter(Context baseContext, RecyclerView recyclerView, Vector<OCVItem> items, int layout) {
            super(baseContext, recyclerView, items, layout);
        }

        /**
         * Matches when the already lower-cased query occurs in any of nine text fields. An empty
         * query matches every item, because every string contains "".
         */
        @Override
        protected boolean inFilter(OCVItem item, String query) {
            return (item.getTitle().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getJobTitle().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getDescription().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getAddress().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getEmail().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getPhone().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getSecondaryPhone().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getFaxNumber().toLowerCase(Locale.ENGLISH).contains(query) ||
                    item.getUrl().toLowerCase(Locale.ENGLISH).contains(query));
        }

        /**
         * index is the view type from getItemViewType. Type 0 uses the same layout precedence as
         * bind, type 1 uses the header layout, and any other type gets null.
         */
        @Override
        protected ContactsViewHolder instantiateViewHolder(ViewGroup parent, int index) {
            switch (index) {
                case 0:
                    if (arguments.containsKey("bio") && (Boolean) arguments.get("bio")) {
                        return new ContactsViewHolder(inflate(R.layout.contacts_bio_item, parent), index);
                    } else if (arguments.containsKey("iconCard") && (Boolean) arguments.get("iconCard")) {
                        return new ContactsViewHolder((inflate(R.layout.contacts_iconcard_item, parent)), index);
                    } else {
                        return new ContactsViewHolder(inflate(R.layout.contacts_item, parent), index);
                    }
                case 1:
                    return new ContactsViewHolder(inflate(R.layout.contacts_header, parent), index);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's contact type, 0 for contacts and 1 for the inserted
            // headers.
            return items.get(position).getContactType();
        }

        /**
         * Styles headers, rebuilds icons for iconCard rows, fills the text fields and hides the
         * empty ones, loads the first image, and builds the action list that a tap on the row
         * shows.
         */
        @Override
        public void onBind(ContactsViewHolder holder, OCVItem item, int i) {
            // Directory headers get a transparent background and a gray, start-aligned title.
            if (getItemViewType(i) == 1 && (Boolean) arguments.get("directory")) {
                holder.itemView.findViewById(R.id.contacts_header).setBackgroundColor(getResources().getColor(R.color.transparent));
                ((AppCompatTextView) holder.itemView.findViewById(R.id.contact_title)).setTextColor(getResources().getColor(R.color.gray));
                holder.itemView.findViewById(R.id.contact_title).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
            if (getItemViewType(i) == 0 && iconCard) {
                // Recycled holders still hold the previous contact's icons, so they are cleared
                // before rebuilding.
                holder.icons.removeAllViews();
                buildIcons(holder, item);
            }
            // Arguments that all ViewHolders have
            holder.title.setText(item.getTitle());

            int numDialogs = 2; // "Add Contact" and "Share Contact" are always present

            // An exception anywhere in this block is logged and ends binding early, so the views
            // after that point keep the state from their previous binding.
            try {
                if (!mAct.isNullOrEmpty(item.getJobTitle())) {
                    holder.jobTitle.setText(item.getJobTitle());
                    holder.jobTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.jobTitle.setVisibility(View.GONE);
                }

                // Each has* flag records that numDialogs was incremented for that entry. The array
                // filled below must receive exactly numDialogs writes, so every increment needs a
                // matching write.
                boolean hasDescription = false;
                if (!mAct.isNullOrEmpty(item.getDescription())) {
                    hasDescription = true;
                    // In icon-card mode the description is not shown inline and becomes the "View
                    // Details" dialog entry, so it is only counted here.
                    if (iconCard) {
                        numDialogs++;
                    } else {
                        holder.description.setText(item.getDescription());
                        holder.description.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!iconCard) {
                        holder.description.setVisibility(View.GONE);
                    }
                }

                boolean hasAddress = false;
                if (!mAct.isNullOrEmpty(item.getAddress())) {
                    numDialogs++;
                    hasAddress = true;
                    if (!iconCard) {
                        holder.address.setText(item.getAddress());
                        holder.address.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!iconCard) {
                        holder.address.setVisibility(View.GONE);
                    }
                }

                boolean hasEmail = false;
                if (!mAct.isNullOrEmpty(item.getEmail())) {
                    numDialogs++;
                    hasEmail = true;

                    if (!iconCard) {
                        holder.email.setText(item.getEmail());
                        holder.email.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (!iconCard) {
                        holder.email.setVisibility(View.GONE);
                    }
                }

                boolean hasPhone = false;
                if (!mAct.isNullOrEmpty(item.getPhone())) {
                    numDialogs++;
                    hasPhone = true;
                    // The optional "Text" entry needs its own slot
                    if (getResources().getBoolean(R.bool.forceContactTextOption)) {
                        numDialogs++;
                    }
                    if (!iconCard) {
                        holder.phone.setText(item.getPhone());
                        holder.phone.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (!iconCard) {
                        holder.phone.setVisibility(View.GONE);
                    }
                }

                // The fax number is only displayed and has no dialog entry, so numDialogs does not
                // change.
                if (!mAct.isNullOrEmpty(item.getFaxNumber())) {
                    String fax = "Fax: " + item.getFaxNumber();
                    if (!iconCard) {
                        holder.fax.setText(fax);
                        holder.fax.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!iconCard) {
                        holder.fax.setVisibility(View.GONE);
                    }
                }

                boolean hasWebsite = false;
                if (!mAct.isNullOrEmpty(item.getUrl())) {
                    numDialogs++;
                    hasWebsite = true;

                    if (!iconCard) {
                        // When the resource flag is true, the label reads "Website" instead of the
                        // raw URL.
                        holder.website.setText(getResources().getBoolean(R.bool.obfuscateContactWebsiteName) ? "Website" : item.getUrl());
                        holder.website.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (!iconCard) {
                        holder.website.setVisibility(View.GONE);
                    }
                }

                boolean hasPicture = false;
                // A picture needs at least one URL and no "noImages" subtype. Only the first URL
                // is loaded, and clipToOutline clips it to the view's outline.
                if (!subtypes.contains("noImages") && (item.getImageUrls() != null && item.getImageUrls().size() > 0)) {
                    hasPicture = true;
                    numDialogs++;
                    holder.image.setScaleType(getScaleType());
                    Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);
                    holder.image.setClipToOutline(true);
                    holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.VISIBLE);
                } else if (!iconCard) {
                    holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
                }

                // Entries are written in a fixed order: image, directions, email, call, text,
                // website, details, then Add and Share. For example, a contact with address, email
                // and phone, with the text option on and no picture or URL, gets numDialogs =
                // 2+1+1+1+1 = 6. That fills slots 0 to 5 with Get Directions, Email, Call, Text,
                // Add Contact and Share Contact.
                int dialogIndex = 0;
                final DialogItem[] dialogItems = new DialogItem[numDialogs];

                if (hasPicture) {
                    dialogItems[dialogIndex] = new DialogItem(
                            "View Image", new Delegate() {
                        @Override
                        public void execute() {
                            OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0));
                        }
                    }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.IMAGE).
                            setColor(Color.BLACK).build());
                    dialogIndex++;
                }

                if (hasAddress) {
                    dialogItems[dialogIndex] = new DialogItem("Get Directions", new Delegate() {
                        @Override
                        public void execute() {
                            mAct.transactionCoordinator.getDirections(item.getAddress());
                        }
                    }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS).
                            setColor(Color.BLACK).build());
                    dialogIndex++;
                }

                if (hasEmail) {
                    dialogItems[dialogIndex] = new DialogItem(
                            "Email", new Delegate() {
                        @Override
                        public void execute() {
                            mAct.transactionCoordinator.email(item.getEmail());
                        }
                    }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.EMAIL).
                            setColor(Color.BLACK).build());
                    dialogIndex++;
                }

                if (hasPhone) {
                    dialogItems[dialogIndex++] = new DialogItem(
                            "Call", new Delegate() {
                        @Override
                        public void execute() {
                            mAct.transactionCoordinator.call(item.getPhone());
                        }
                    }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC).
                            setColor(Color.BLACK).build());
                    // The flag is read again here and has to agree with the earlier read that
                    // counted the Text slot.
                    if (getResources().getBoolean(R.bool.forceContactTextOption)) {
                        dialogItems[dialogIndex++] = new DialogItem(
                                "Text", new Delegate() {
                            @Override
                            public void execute() {
                                // Opens a text message with an empty body addressed to the
                                // contact's single phone number.
                                mAct.transactionCoordinator.sendTextMessage("", new ArrayList<>(Arrays.asList(item.getPhone())));
                            }
                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.MESSAGE).
                                setColor(Color.BLACK).build());
                    }
                }

                if (hasWebsite) {
                    dialogItems[dialogIndex] = new DialogItem(
                            "Visit Website", new Delegate() {
                        @Override
                        public void execute() {
                            mAct.transactionCoordinator.openLink(item.getUrl());
                        }
                    }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.WEB).
                            setColor(Color.BLACK).build());
                    dialogIndex++;
                }

                if (hasDescription && iconCard) {
                    dialogItems[dialogIndex] = new DialogItem(
                            "View Details", new Delegate() {
                        @Override
                        public void execute() {
                            OCVDialog.createAlertDialog(mAct, "View Details", item.getDescription());
                        }
                    }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.DOTS_HORIZONTAL).
                            setColor(Color.BLACK).build());
                    dialogIndex++;
                }

                // Add Contact always takes the second-to-last slot.
                dialogItems[dialogIndex++] = new DialogItem(
                        "Add Contact", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.transactionCoordinator.addContact(item);
                    }
                }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE).
                        setColor(Color.BLACK).build());

                // Share Contact uses the final slot, numDialogs - 1, without advancing the index.
                dialogItems[dialogIndex] = new DialogItem("Share Contact", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.transactionCoordinator.shareContact(item);
                    }
                }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT).
                        setColor(Color.BLACK).build());

                // The listener is replaced on every bind, so the tap shows this row's item and
                // entries under the contact's title.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle())), dialogItems);
                    }
                });
            } catch (Exception e) {
                OCVLog.d("OCV - Generic Bind Error", "Error binding data");
            }
        }

        /**
         * Returns null when directory mode has not run.
         */
        @Override
        public Object[] getSections() {
            return uniqueCharacters;
        }

        /**
         * Looks up the section by the first character of the item's title in sectionsMap. Header
         * titles are already upper-case letters. For example, in [A, Adams, B, Baker], position 3
         * gives "B" → 1. A character that is not a key makes the unboxing throw, which is caught
         * and logged, and the result stays 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            // A position at or beyond the end is moved to the last index.
            if (position >= items.size()) {
                position = items.size() - 1; // Clamp to the last item
            }
            int sectionForPosition = 0;
            try {
                // An empty list returns section 0 before any get, so the clamped index of -1 is
                // never used.
                if (items.size() == 0) {
                    sectionForPosition = 0;
                } else {

                    String namePassed = String.valueOf(items.get(position).getTitle().charAt(0));
                    sectionForPosition = sectionsMap.get(namePassed);
                }
            } catch (Exception e) {
                Log.e("Section not found", e.toString());
            }

            return sectionForPosition;
        }

        @Override
        public int getPositionForSection(int i) {
            // Every section maps to position 0.
            return 0; // Mandatory override
        }
    }

}
