/*
 * Shows the user's stored assets in a searchable list, lets them add assets, keep one storage
 * location, and share chosen assets as a zipped text file. The database handle is opened in
 * onCreate and released in onDestroy, and the asset list, location records and share adapter are
 * kept in fields that several callbacks read and write. Each database read goes through
 * networkCoordinator.runAsync with two delegates: the first fills a field, the second builds views
 * from it. Sharing runs in a fixed order: setupShareList fills a dialog, then its button writes
 * saved_assets.txt, zips that folder into assets.zip, and hands the zip to a send intent.
 */
package com.norvario.core.features.asset_tracker;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.joda.time.LocalDate;

/**
 * Also registered as a date-set listener, but onDateSet does nothing, so picked dates are not used
 * here.
 */
public class AssetTrackerFragment extends OCVFragment implements DatePickerDialog.OnDateSetListener{

    /**
     * Log tag used by the debug lines in zipFolder.
     */
    private static final String TAG = "CASEY'S TAG";
    /**
     * Request code that onActivityResult must match before it reads a photo result.
     */
    private static final int RC_TAKE_PHOTO = 1;

    private RecyclerView assetRecycler;
    private RecyclerView shareRecycler;
    /**
     * Adapter of the share dialog; the share button reads its shareListItems, so it must exist
     * before that button is pressed.
     */
    private AssetTrackerShareFragmentAdapter mAdapter;
    private FloatingActionButton fab;
    private TextView emptyAssets;

    //Asset form fields
    private EditText etItem;
    private EditText etDescription;
    private TextView tvDate;
    private LocalDate localDateSet;
    private EditText etAmount;
    private EditText etSerial;
    private EditText etRoom;
    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private Uri imageOneFilePath;
    private Uri imageTwoFilePath;
    private Uri imageThreeFilePath;

    /**
     * Filled by each background load in onViewInflated and setupShareList, and passed to the
     * add-asset dialog and both adapters; it stays null until the first load has run.
     */
    private List<AssetTracker> assetList;
    /**
     * Obtained in onCreate and released in onDestroy, so every database call here must happen
     * between those two.
     */
    private AssetTrackerAppDatabase db;
    private AssetTrackerFragmentAdapter adapter;

    //Location form fields and the location entered by the user
    private EditText etLocation;
    private EditText etAddress;
    /**
     * Built from the form each time the location dialog's save is pressed, then inserted.
     */
    private AssetTrackerLocation locationAsset;
    /**
     * First stored location, loaded when the location dialog opens; when set, save deletes it
     * before inserting the new one, keeping at most the one location this dialog manages.
     */
    private AssetTrackerLocation savedLocationAsset;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.asset_tracker_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu would not be called, and the share and
        // info items would never appear.
        setHasOptionsMenu(true);
        db = AssetTrackerAppDatabase.getAppDatabase(mAct);

    }

    /**
     * Inflates the asset tracker menu and wires up the share and info items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Setting the color of the menu to be equal to the foregroundColor theme attribute
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        // Passing true follows references, so typedValue.data holds the final colour even when the
        // attribute points at a colour resource.
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int color = typedValue.data;
        MaterialMenuInflater.with(getContext())
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_asset_tracker, menu);

                //Creates the share list when the share list button is clicked
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setupShareList();
                // Returning false leaves the click unconsumed, so normal menu item handling still
                // runs after the share dialog is started.
                return false;
            }
        });
        //If the info button is clicked, then the user can add a location to keep their assets in.
        if (menu.findItem(R.id.menu_info) != null) {
            menu.findItem(R.id.menu_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    //OCVDialog in order to display the asset tracker location form for where to keep assets
                    View formView = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_location_form, null);
                    OCVDialog.createDialog(mAct, "Info", formView);

                    //Implementing the save button functionality in order to save the location's that are being input by the user
                    final AppCompatTextView dialogSave = (AppCompatTextView) OCVDialog.currentDialog.findViewById(R.id.dialog_save);
                    dialogSave.setVisibility(View.VISIBLE); //Showing the save button of the location form

                    etLocation = (EditText)formView.findViewById(R.id.et_location);
                    etAddress = (EditText)formView.findViewById(R.id.et_address);

                    //Loads the saved location and fills it into the form
                    mAct.networkCoordinator.runAsync(null, new Delegate() {
                        @Override
                        public void execute() {
                            // Only the first row is used; when the table is empty
                            // savedLocationAsset keeps whatever value it already had.
                            List<AssetTrackerLocation> locAssets = db.assetTrackerLocationDAO().getAllLocs();

                            if (locAssets.size() > 0) {
                                savedLocationAsset = locAssets.get(0);
                            }
                        }
                    }, new Delegate() {
                        @Override
                        public void execute() {
                            // Runs after the load above, so the form shows the saved title and
                            // address only when a location exists.
                            if (savedLocationAsset != null) {
                                etLocation.setText(savedLocationAsset.getLocationTitle());
                                etAddress.setText(savedLocationAsset.getAddress());
                            }
                        }

                    });

                    //Saves the entered location, replacing the previously saved one
                    dialogSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            locationAsset = new AssetTrackerLocation();
                            // Blank or whitespace-only entries are left unset on the new location
                            // rather than stored as empty strings.
                            if (etLocation.getText().toString().trim().length() > 0) {
                                locationAsset.setLocationTitle(etLocation.getText().toString().trim());
                            }

                            if (etAddress.getText().toString().trim().length() > 0) {
                                locationAsset.setAddress(etAddress.getText().toString().trim());
                            }

                            // Passing null as the second delegate means nothing runs after the
                            // write, and the dialog is dismissed at once without waiting for it.
                            mAct.networkCoordinator.runAsync(null,
                                    new Delegate() {
                                        @Override
                                        public void execute() {
                                            if (savedLocationAsset == null) {
                                                db.assetTrackerLocationDAO().insert(locationAsset);
                                            } else {
                                                // Deleting before inserting means that, when a
                                                // location was loaded, the table ends with only the
                                                // new entry from this dialog.
                                                db.assetTrackerLocationDAO().delete(savedLocationAsset);
                                                db.assetTrackerLocationDAO().insert(locationAsset);
                                            }
                                        }
                                    }, null);
                            OCVDialog.currentDialog.dismiss();
                        }
                    });
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewInflated() {
        //This section of code will reference fields from the asset_tracker_main.xml

        fab = (FloatingActionButton) findViewById(R.id.asset_fab);
        assetRecycler = (RecyclerView) findViewById(R.id.asset_tracker_main_rv);
        emptyAssets = (TextView) findViewById(R.id.tv_empty_assets);
        //Search bar search functionality
        final EditText search = (EditText) findViewById(R.id.asset_search);
        LinearLayout searchBar = (LinearLayout) findViewById(R.id.search_bar_layout);
        searchBar.setBackgroundColor(mAct.getNavBarColor());
        mAct.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                // Loaded off the first delegate so the second can build the list from a filled
                // assetList.
                assetList = db.assetTrackerDAO().getAll();
            }
        }, new Delegate() {
            @Override
            public void execute() {
                //Shows the stored assets in the recyclerView
                assetRecycler.setLayoutManager(new LinearLayoutManager(mAct));
                // The adapter is not set on the recycler here; the next line reads it back from
                // assetRecycler, so this relies on the constructor attaching itself to the
                // recycler it is given.
                adapter = new AssetTrackerFragmentAdapter(getContext(), mAct, new Vector<>(assetList), db, AssetTrackerFragment.this, assetRecycler);
                ((BaseAdapter) assetRecycler.getAdapter()).filter(search.getText().toString());
                search.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        ((BaseAdapter) assetRecycler.getAdapter()).filter(text);
                    }
                });
                // Guards against a load that left assetList null; then zero stored assets switches
                // to the empty message.
                if(assetList != null) {
                    displayMessageIfEmpty(assetList.size()); //Display the message if there are no assets stored
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Opens the dialog for adding a new asset
                OCVDialog.createAssetDialog(mAct, assetList, assetRecycler, db, emptyAssets, null, true);
            }
        });

    }

    /**
     * Only acts for a count of zero or less: it hides the list and shows the empty label, and any
     * positive count leaves both views as they are.
     */
    public void displayMessageIfEmpty(int assetNumber) {
        if (assetNumber <= 0) { //Display the empty message textview
            assetRecycler.setVisibility(View.GONE);
            emptyAssets.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the asset form fields from the given view; findViewById gives null for any id the view
     * does not contain.
     */
    public void setupViews(View view) {
        //This section of code will reference the asset form fields of the given view

        etItem = view.findViewById(R.id.et_item);
        etRoom = view.findViewById(R.id.et_room);
        etDescription = view.findViewById(R.id.et_description);
        etAmount = view.findViewById(R.id.et_purchase_amount);
        tvDate = view.findViewById(R.id.et_purchase_date);
        etSerial = view.findViewById(R.id.et_serial_number);
        imageOne = view.findViewById(R.id.imageview_one);
        imageTwo = view.findViewById(R.id.imageview_two);
        imageThree = view.findViewById(R.id.imageview_three);
    }

    /**
     * Reloads all assets before showing the dialog so the share list reflects the current
     * database, not the copy taken in onViewInflated.
     */
    public void setupShareList() {

        mAct.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                assetList = db.assetTrackerDAO().getAll();
            }
        }, new Delegate() {
            @Override
            public void execute() {
                // User wants to load up a dialog to select the assets they wish to share
                View shareAssetView = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_share_asset, null);
                OCVDialog.createDialog(mAct, "Share Asset", shareAssetView);

                //Sets up the recyclerView to display the assets in a list for the user to choose from on the share list page
                shareRecycler = (RecyclerView) shareAssetView.findViewById(R.id.shareAssetMenu);
                shareRecycler.setLayoutManager(new LinearLayoutManager(mAct));
                shareRecycler.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                // Binds the asset form fields against the share dialog's view, not the add-asset
                // form.
                setupViews(shareAssetView);

                final Button shareAssetButton = (Button) shareAssetView.findViewById(R.id.shareAssetButton);
                shareAssetButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Order matters: the text file must exist before it is zipped, and the zip
                        // before it is sent.
                        writeSharedAssetsToFile(mAdapter.shareListItems);
                        try {
                            // The first argument must match the folder writeSharedAssetsToFile
                            // writes to, because zipFolder reads files from baseDir plus this
                            // name.
                            zipFolder("saved_assets_info", "saved_assets_info/assets");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        sendZip();
                    }
                });

                // Set after the click listener, which is fine because the listener only reads
                // mAdapter when the button is pressed.
                mAdapter = new AssetTrackerShareFragmentAdapter(getContext(), mAct, assetList);
                shareRecycler.setAdapter(mAdapter);
            }
        });
    }

    //Camera activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for RC_TAKE_PHOTO that carries an intent is handled; cancelled
        // or other requests are ignored.
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getExtras() != null) {
                Bundle extras = data.getExtras();
                // The bitmap comes from the "data" extra and is always shown in imageOne; the
                // other two image views are never set here.
                final Bitmap bmp = (Bitmap) extras.get("data");
                imageOne.setImageBitmap(bmp);
            }
        }
    }

    //Writing user asset information
    public void writeSharedAssetsToFile(List<AssetTracker> assetToWrite) {

        // Asks for storage permissions when missing, then carries on writing without checking the
        // outcome.
        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        try {
            File baseDir = getContext().getExternalFilesDir(null);
            // Same folder that zipFolder is later told to archive; mkdirs creates any missing
            // parent directories.
            File saveDir = new File(baseDir + "/saved_assets_info");

            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            String savedAssets = "saved_assets.txt";

            File outFile = new File(saveDir, savedAssets);

            // Append is false, so each share replaces the previous file instead of adding to it.
            FileOutputStream fOut = new FileOutputStream(outFile, false);
            PrintWriter pw = new PrintWriter(fOut);

            String itemName;
            String itemDescription;
            Double itemAmount;
            String formattedDate;
            String roomName;
            String imageOneFilePath;
            String imageTwoFilePath;
            String imageThreeFilePath;
            String serialNumber;
            String datePurchased;

            // Each asset becomes nine lines and a blank separator; a null field prints as the text
            // null, including a null amount through string concatenation.
            for (AssetTracker asset : assetToWrite) {
                itemName = asset.getItemName();
                itemDescription = asset.getItemDescription();
                itemAmount = asset.getItemAmount();
                roomName = asset.getRoomName();
                imageOneFilePath = asset.getImageOneFilePath();
                imageTwoFilePath = asset.getImageTwoFilePath();
                imageThreeFilePath = asset.getImageThreeFilePath();
                serialNumber = asset.getSerialNumber();
                Date assetDate;
                datePurchased = "Asset purchase date = null";
                if (asset.getDate() != null) {
                    assetDate = asset.getDate();
                    // Pattern prints the full English month name, the day with no leading zero,
                    // and the year.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, y", Locale.ENGLISH);
                    formattedDate = sdf.format(assetDate);
                    pw.println("Asset name = "+ itemName);
                    pw.println("Asset description = "+ itemDescription);
                    pw.println("Asset purchase amount = "+ itemAmount);
                    pw.println( "Asset purchase date = " + formattedDate);
                    pw.println("Serial # = "+ serialNumber);
                    pw.println("Room name = "+ roomName);
                    if (imageOneFilePath != null) {
                        pw.println("Image one filepath = "+ imageOneFilePath);
                    } else {
                        pw.println("Image one filepath = null");
                    }
                    if (imageTwoFilePath != null) {
                        pw.println("Image two filepath = "+ imageTwoFilePath);
                    }else {
                        pw.println("Image two filepath = null");
                    }
                    if (imageThreeFilePath != null) {
                        pw.println("Image three filepath = "+ imageThreeFilePath);
                    } else {
                        pw.println("Image three filepath = null");
                    }
                    pw.println();
                } else {
                    pw.println("Asset name = "+ itemName);
                    pw.println("Asset description = "+ itemDescription);
                    pw.println("Asset purchase amount = "+ itemAmount);
                    pw.println(datePurchased);
                    pw.println("Serial # = "+ serialNumber);
                    pw.println("Room name = "+ roomName);
                    if (imageOneFilePath != null) {
                        pw.println("Image one filepath = "+ imageOneFilePath);
                    } else {
                        pw.println("Image one filepath = null");
                    }
                    if (imageTwoFilePath != null) {
                        pw.println("Image two filepath = "+ imageTwoFilePath);
                    }else {
                        pw.println("Image two filepath = null");
                    }
                    if (imageThreeFilePath != null) {
                        pw.println("Image three filepath = "+ imageThreeFilePath);
                    } else {
                        pw.println("Image three filepath = null");
                    }
                    pw.println();
                }
            }
            // Flushing and closing the writer writes out buffered text and also closes fOut
            // beneath it.
            pw.flush();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zips the files of the given folder into assets.zip.
     */
    public void zipFolder(String sourceFolderName, String outPutFileName) throws IOException {

        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ZipOutputStream zos = null;
        FileOutputStream out = null;
        FileInputStream in = null;
        try {
            File baseDir = getContext().getExternalFilesDir(null);
            // Written to the dir1/dir2 folder under the app's external files directory; sendZip
            // builds the same path to find the zip.
            File saveDir = new File(baseDir + "/dir1/dir2");
            saveDir.mkdirs();
            File outFile = new File(saveDir, "assets.zip");
            // When storage is not mounted, the thrown IOException is caught below and only logged,
            // so the caller sees no error.
            if (isExternalStorageWritable()) {
                out = new FileOutputStream(outFile);
                zos = new ZipOutputStream(out);
                File sourceFile = new File(baseDir + "/" + sourceFolderName);
                // Lists only the folder's direct entries; each is added under its bare name, so
                // the zip has no folder structure.
                File[] files = sourceFile.listFiles();

                Log.d(TAG, "Zip directory: " + sourceFile.getName());
                for (int ii = 0; ii < files.length; ii++) {
                    Log.d(TAG, "Adding file: " + files[ii].getName());

                    // Copies each file in chunks of up to 1024 bytes; read returns -1 at the end,
                    // which stops the loop.
                    byte[] buffer = new byte[1024];
                    in = new FileInputStream(files[ii]);
                    // Each entry must be opened before its bytes are written and closed after, or
                    // the bytes end up in the wrong entry.
                    zos.putNextEntry(new ZipEntry(files[ii].getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                    in.close();
                }
                // Closing here writes the zip's directory at the end of the file, which is needed
                // for the archive to be readable.
                zos.close();
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            Log.e("", "Could not zip assets", e);
        } finally {
            if (out != null) {
                out.close();
            }
            if (zos != null) {
                zos.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }
    //Shares the zip using a send intent
    public void sendZip() {
        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File baseDir = getContext().getExternalFilesDir(null);
        // Must match the folder and name that zipFolder writes to.
        File saveDir = new File(baseDir + "/dir1/dir2");
        File outFile = new File(saveDir, "assets.zip");
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus .provider, which must match the app's declared
        // FileProvider for the uri to be built.
        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", outFile));
        // Marks the stream as a zip so the chooser offers apps that accept that type.
        intentShareFile.setType("application/zip");
        startActivity(intentShareFile);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, matching the getAppDatabase call in onCreate.
        AssetTrackerAppDatabase.destroyInstance();
        super.onDestroy();
    }

    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {

        // Stores the activity on the fragment and the args in the bundle under the "args" key as a
        // Serializable.
        BaseFragment fragment = new AssetTrackerFragment();
        fragment.setCoordinatorAct(activity);

        Bundle b = new Bundle();
        b.putSerializable("args", args);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

    }
    //Requests the storage permissions when the given permission is not granted
    private void grantPermission(String permission) {
        // Whichever permission is checked, a missing grant requests both the read and write
        // storage permissions.
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            mAct.permissionCoordinator.requestPermission(PermissionCoordinator.READ_STORAGE);
            mAct.permissionCoordinator.requestPermission(PermissionCoordinator.WRITE_STORAGE);
        }
    }
    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the read-write mounted state counts as writable; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
