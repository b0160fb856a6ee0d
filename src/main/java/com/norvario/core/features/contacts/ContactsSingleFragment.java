/*
 * Shows one contact from a contacts feed, with a map of its address. onViewInflated reads the
 * theme colour and feed from the arguments, looks up the views, sets tap handlers and starts the
 * embedded MapView. It then either calls build, which downloads the list on a background thread,
 * or calls bind, which reuses a list already held. build caches a downloaded list under "contacts"
 * and the feed name; if the download fails it falls back to that cache, and it offers a retry if
 * the cache also fails. bind picks the contact and fills or hides each section, and it and
 * onMapReady both centre the map because either can run first.
 */
package com.norvario.core.features.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class ContactsSingleFragment extends OCVFragment implements OnMapReadyCallback {

    /**
     * The contact on screen, set only by bind; until then it is null, which the menu listener and
     * onMapReady check for.
     */
    OCVItem contact;

    /**
     * The parsed feed list. onViewInflated uses null here to choose between fetching and
     * rebinding, so a recreated view with a list already loaded shows it again without a download.
     */
    Vector<OCVItem> items;

    /**
     * Read from the arguments in onViewInflated; it is passed to the parser and used as the cache
     * key.
     */
    String feed;

    TextView tvTitle;
    TextView tvAlternateTitle;
    ConstraintLayout clDescription, clPhone, clEmail, clAddress, clWebsite;
    TextView tvDescription;
    TextView tvFax;
    CardView cvImage;
    CardView cvDescription;
    CardView cvMap;
    ImageView singleContactImage;
    ImageView addressBackground;
    ImageView websiteBackground;
    ImageView emailBackground;
    ImageView phoneBackground;

    TextView tvWebsite;
    TextView tvPhone;
    TextView tvEmail;
    TextView tvAddress;
    MapView contactMap;

    /**
     * Set in onMapReady and null until then, so bind only adds a marker once this is set.
     */
    GoogleMap googleMap;

    /**
     * Downloads and caches the feed with no view involved, reporting through onFinish with
     * location as the message prefix. When the parser delivers a null result, neither receive nor
     * error of onFinish is called.
     */
    public static void preCache(CoordinatorActivity act, final String location, final String feed, final ReturnDelegate<String> onFinish) {
        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> result) {
                if (result != null) {
                    act.transactionCoordinator.cache("contacts", feed, result);
                    onFinish.receive(location +  " finished downloading.");
                }
            }

            @Override
            public void error(String message) {
                onFinish.error(location + " was unable to be downloaded. \nError: " + message);
            }
        }, feed);
    }

    /**
     * The OCVArgs go into the fragment's Bundle under the key "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity parent, OCVArgs args) {
        BaseFragment frag = new ContactsSingleFragment();
        frag.setCoordinatorAct(parent);
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("args", args);
        frag.setArguments(newArgs);
        return frag;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.contacts_single_frag;
    }

    @Override
    public void onViewInflated() {

        mAct.startLoading();
        // primaryColor must be a colour string Color.parseColor accepts, such as "#3366CC"; a
        // malformed string throws IllegalArgumentException before any view is set up.
        int themeColor = Color.parseColor((String)arguments.get("primaryColor"));
        feed = (String)arguments.get("feed");

        tvDescription = (TextView) findViewById(R.id.textViewDescription);
        tvAddress = (TextView) findViewById(R.id.textViewAddress);
        tvWebsite = (TextView) findViewById(R.id.textViewWebsite);
        tvPhone = (TextView) findViewById(R.id.textViewPhone);
        tvEmail = (TextView) findViewById(R.id.textViewEmail);
        tvFax = (TextView) findViewById(R.id.textViewFax);
        tvTitle = (TextView) findViewById(R.id.textViewTitle);
        tvAlternateTitle = (TextView) findViewById(R.id.textViewAlternateTitle);

        clAddress = (ConstraintLayout) findViewById(R.id.constraintLayoutAddress);
        clWebsite = (ConstraintLayout) findViewById(R.id.constraintLayoutWebsite);
        clEmail = (ConstraintLayout) findViewById(R.id.constraintLayoutEmail);
        clPhone = (ConstraintLayout) findViewById(R.id.constraintLayoutPhone);
        clDescription = (ConstraintLayout) findViewById(R.id.constraintLayoutDescription);

        cvImage = (CardView) findViewById(R.id.cardViewImage);
        cvImage.setCardBackgroundColor(Color.WHITE);
        // The contact image is looked up inside the image card's own constraint layout rather than
        // from the root view.
        ConstraintLayout constraintLayoutImage = cvImage.findViewById(R.id.constraintLayoutImage);
        singleContactImage = constraintLayoutImage.findViewById(R.id.imageViewSingleContact);
        
        cvDescription = (CardView) findViewById(R.id.cardViewInfo);
        cvDescription.setCardBackgroundColor(Color.WHITE);
        cvMap = (CardView) findViewById(R.id.cardViewMap);
        cvMap.setCardBackgroundColor(Color.WHITE);

        contactMap = (MapView) findViewById(R.id.contactMapView);
        // A MapView needs onCreate forwarded before it is used. The lifecycle overrides at the end
        // of the class pass on the later events.
        contactMap.onCreate(savedInstanceState);
        contactMap.onResume();

        // onMapReady arrives later, and its order relative to bind is not fixed, so both methods
        // position the camera.
        contactMap.getMapAsync(this);


        addressBackground = (ImageView) findViewById(R.id.addressIcon);
        // Each section icon's background is tinted with the theme colour from the arguments.
        addressBackground.setBackgroundTintList(ColorStateList.valueOf(themeColor));

        websiteBackground = (ImageView) findViewById(R.id.websiteIcon);
        websiteBackground.setBackgroundTintList(ColorStateList.valueOf(themeColor));

        emailBackground = (ImageView) findViewById(R.id.emailIcon);
        emailBackground.setBackgroundTintList(ColorStateList.valueOf(themeColor));

        phoneBackground = (ImageView) findViewById(R.id.phoneIcon);
        phoneBackground.setBackgroundTintList(ColorStateList.valueOf(themeColor));

        // The tap handlers read whatever text bind put in each row. Rows that bind hid because
        // their value is empty cannot be tapped.
        clAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.getDirections((String) tvAddress.getText());
            }
        });

        clWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.openLink((String) tvWebsite.getText());
            }
        });

        clPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.call((String) tvPhone.getText());
            }
        });

        clEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.email((String) tvEmail.getText());
            }
        });


        // null means nothing is loaded yet, so fetch; otherwise show the list already held.
        if (items == null) {
            this.build();
        } else {
            this.bind();
        }

    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this, onCreateOptionsMenu is not called for the fragment.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            try {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = mAct.getTheme();
                // With resolveRefs true, typedValue.data holds the final colour, which is used to
                // tint the menu icons.
                theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
                @ColorInt int themeAccentColor = typedValue.data;

                MaterialMenuInflater.with(getContext())
                        .setDefaultColor(themeAccentColor)
                        .inflate(R.menu.menu_single_contact, menu);

                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning false leaves the click unhandled while nothing is loaded; with
                        // contact null and items set, the actions use the first item.
                        if (contact == null && items == null) {
                            return false;
                        }
                        int id = item.getItemId();
                        if (id == R.id.menu_single_contacts_save) {
                            // Uses the first item if bind() has not chosen a contact yet; this
                            // throws if items is empty.
                            mAct.transactionCoordinator.addContact(contact == null ? items.get(0) : contact);
                        }
                        else if (id == R.id.menu_single_contacts_share) {
                            mAct.transactionCoordinator.shareContact(contact == null ? items.get(0) : contact);
                        }
                        // false is returned even after a save or share has been started.
                        return false;
                    }
                };

                menu.findItem(R.id.menu_single_contacts_save).setOnMenuItemClickListener(listener);
                menu.findItem(R.id.menu_single_contacts_share).setOnMenuItemClickListener(listener);

            } catch (Exception e) {
                // Any exception while building the menu is only logged, so the menu may be missing
                // or partly set up.
                Log.e("OCV - Layout Error", "Menu failed to inflate");
            }
        }

    @Override
    public void onClick(View v) {}

    /**
     * Only acts when the "911popup" argument is present and true. If another OCVDialog is showing,
     * the 911 alert waits until that dialog is dismissed; otherwise it is shown at once. In both
     * cases addTask dials 911 through the coordinator.
     */
    private void handle911Popup() {
        if (arguments.containsKey("911popup")) {
            if ((boolean)arguments.get("911popup")) {
                if (OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing()) {
                    // setOnDismissListener replaces any dismiss listener the current dialog
                    // already had.
                    OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Delegate addTask = new Delegate() {
                                @Override
                                public void execute() {
                                    mAct.transactionCoordinator.call("911");
                                }
                            };
                            OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close", addTask);
                        }
                    });
                }
                else {
                    Delegate addTask = new Delegate() {
                        @Override
                        public void execute() {
                            mAct.transactionCoordinator.call("911");
                        }
                    };
                    OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close", addTask);
                }
            }
        }
    }

    /**
     * Shows the optional 911 popup, then parses the feed on a new thread that is registered with
     * the network coordinator.
     */
    public void build() {
        this.handle911Popup();
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Lowers the thread to background priority so the parsing does not compete with UI
                // work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> result) {
                        if (result != null) {
                            items = result;
                            // The list is cached under the same key that the error path below
                            // loads from, because feed was copied from the same argument.
                            mAct.transactionCoordinator.cache("contacts", (String)arguments.get("feed"), result);
                            bind();
                        } else {
                            // A null result goes through the same cache fallback as a download
                            // failure.
                            error("No content");
                        }
                    }
                    @Override
                    public void error(String message) {
                        try {
                            // The unchecked cast assumes the cache stored a Vector of items. If
                            // load returns null, bind throws on items.get(0) inside this try, so
                            // that case also ends in the retry snackbar.
                            items = (Vector<OCVItem>)mAct.transactionCoordinator.load("contacts", feed);
                            mAct.showCacheMessage();
                            bind();
                        } catch (Exception e) {
                            mAct.displaySnackbar(
                                    "There was an error loading the content. Would you like to retry?",
                                    new OCVSnackbarPackage(
                                            "Retry",
                                            new Delegate() {
                                                @Override
                                                public void execute() {
                                                    // A retry reruns all of build, including the 911
                                                    // popup check.
                                                    ContactsSingleFragment.this.build();
                                                }
                                            }));
                            OCVLog.e("OCV - Critical Error", message);
                        }
                    }
                }, feed);
            }
        });
        myThread.start();
        // The thread is registered only after start(), so the coordinator receives a thread that
        // is already running.
        mAct.networkCoordinator.addThread(myThread);
    }

    /**
     * Picks the contact to show and fills or hides each section. The parser callback calls
     * this on the UI thread. It needs at least one item, and two when the first item has contact type 1.
     */
    public void bind() {
        // A first item with contact type 1 is skipped. For example, [A (type 1), B] shows B, while
        // [C (type 2), D] shows C.
        if (items.get(0).getContactType() == 1) {
            contact = items.get(1);
        } else {
            contact = items.get(0);
        }

        if (!contact.getImageUrls().isEmpty()) {
            singleContactImage.setVisibility(View.VISIBLE);
            // Only the first image URL is loaded; the view is hidden when there are none.
            Glide.with(mAct)
                    .load(contact.getImageUrls().firstElement())
                    .into(singleContactImage);
        }
        else{
            singleContactImage.setVisibility(View.GONE);
        }

        // Both flags are unboxed from the arguments, so a missing key throws NullPointerException.
        // singleLocation hides only the alternate title; singlePerson hides the main title and
        // reshapes the image.
        if((boolean)arguments.get("singleLocation")){
            tvAlternateTitle.setVisibility(View.GONE);
        }
        else if((boolean)arguments.get("singlePerson")){
            tvTitle.setVisibility(View.GONE);

            ConstraintLayout clImage = ((ConstraintLayout) findViewById(R.id.constraintLayoutImage));
            ConstraintSet newConstraints = new ConstraintSet();
            // Cloning the current layout keeps the image's other constraints; only its bottom is
            // pinned to the parent's bottom with margin 0.
            newConstraints.clone(clImage);
            newConstraints.connect(R.id.imageViewSingleContact, ConstraintSet.BOTTOM, R.id.constraintLayoutImage, ConstraintSet.BOTTOM, 0);
            newConstraints.applyTo(clImage);

            // The result of getDP(75) becomes the pixel width and height, making the image square.
            int px = mAct.getDP(75);
            ViewGroup.LayoutParams layoutParams = singleContactImage.getLayoutParams();
            layoutParams.width = px;
            layoutParams.height = px;

            px = mAct.getDP(15);
            clImage.setPadding(px, px, px, px);
            // The layout params were changed in place, so requestLayout is needed for the new size
            // to take effect.
            singleContactImage.requestLayout();
        }

        if (!mAct.isNullOrEmpty(contact.getTitle())) {
                // Both title views get the same text; which one is still visible depends on the
                // flags above. An empty title hides both.
                tvTitle.setText(contact.getTitle());
                tvAlternateTitle.setText(contact.getTitle());
        }
        else{
            tvTitle.setVisibility(View.GONE);
            tvAlternateTitle.setVisibility(View.GONE);
        }

        // Adding the description to the view
        if (!mAct.isNullOrEmpty(contact.getDescription())) {
            tvDescription.setText(contact.getDescription());
        }
        else{
            tvDescription.setVisibility(View.GONE);
        }

        // Adding the email to the view
        if (!mAct.isNullOrEmpty(contact.getEmail())) {
            tvEmail.setText(contact.getEmail());
        }
        else{
            clEmail.setVisibility(View.GONE);
        }

        // Adding the fax number to the view
        if (!mAct.isNullOrEmpty(contact.getFaxNumber())) {
            // The fax number is prefixed, for example "555-0100" becomes "Fax: 555-0100". Unlike
            // the other rows, it has no tap handler.
            String faxText = "Fax: " + contact.getFaxNumber();
            tvFax.setText(faxText);
        }
        else{
            tvFax.setVisibility(View.GONE);
        }

        // Adding the phone number to the view
        if (!mAct.isNullOrEmpty(contact.getPhone())) {
            tvPhone.setText(contact.getPhone());
        }
        else{
            clPhone.setVisibility(View.GONE);
        }

        // Adding the website to the view
        if (!mAct.isNullOrEmpty(contact.getUrl())) {
            tvWebsite.setText(contact.getUrl());
        }
        else{
            clWebsite.setVisibility(View.GONE);
        }

        // Adding the address to the view
        if (!mAct.isNullOrEmpty(contact.getAddress())) {
            tvAddress.setText(contact.getAddress());
            // Geocoding blocks on the network while bind() runs.
            // If the map is not ready yet, no marker is added here; onMapReady then only moves the
            // camera.
            com.google.android.gms.maps.model.LatLng markerLocation = getLocationFromAddress(mAct, contact.getAddress());

            if (googleMap != null && markerLocation != null) {
                // The marker is added only when the map is ready and geocoding found a location;
                // zoom 15 frames the street around it.
                googleMap.addMarker(new MarkerOptions().position(markerLocation));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, 15));
            }
        }
        else{
            // With no address, both the tappable row and the whole map card are hidden.
            clAddress.setVisibility(View.GONE);
            cvMap.setVisibility(View.GONE);
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(ContactsSingleFragment.this.mAct);
                mLayoutManager.setSmoothScrollbarEnabled(true);
            }
        });
        // This pairs with the startLoading call in onViewInflated.
        mAct.stopLoading();
    }

    /**
     * Asks the Geocoder for up to five matches and uses the first one. It returns null when there
     * is no match or when the lookup throws IOException, after printing the stack trace.
     */
    public LatLng getLocationFromAddress(Context context,String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            address = coder.getFromLocationName(strAddress,5);
            if (address==null || address.isEmpty()) {
                return null;
            }
            Address location=address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return p1;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept so that a later bind can add the marker.
        this.googleMap = googleMap;

        contactMap.onResume();

        // For zooming automatically to the location of the marker
        if (contact != null && !mAct.isNullOrEmpty(contact.getAddress())) {
            // Geocodes on the thread delivering this callback.
            com.google.android.gms.maps.model.LatLng   markerLocation = getLocationFromAddress(mAct, contact.getAddress());
            if (markerLocation != null) {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, 15));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs each host lifecycle event forwarded; this and the overrides below pass on
        // pause, destroy, resume, stop and start.
        contactMap.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contactMap.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        contactMap.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        contactMap.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        contactMap.onStart();
    }
}
