/*
 * Builds and shows the app's popups: list and social-media pickers, error, PIN, image, contact and
 * checklist entry forms, asset editing, bottom sheets and plain alerts. Most builders create a
 * Dialog or BottomSheetDialog, push it onto the shared static `dialogs` stack and make it
 * `currentDialog`, so a later `dismiss()` closes the top one and exposes the one below; the
 * AlertDialog builders skip that stack. When the activity's navigation drawer is open, showing is
 * deferred: a drawer-closed listener calls show and the drawer is toggled shut. Form dialogs copy
 * typed text into a model object through text watchers and hand that object to a ReturnDelegate
 * when saved. The private constructor path builds a list dialog from DialogItems, or, given none,
 * fills it from the social media feed named in OCVArgs.
 */
package com.norvario.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.features.asset_tracker.AssetTrackerAppDatabase;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.EmergencyChecklistItem;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.models.enums.InfoType;
import com.norvario.core.parsers.SocialMediaParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.joda.time.LocalDate;

public class OCVDialog {

    /**
     * Optional; initDialog reads its subtype, title and feed arguments.
     */
    private OCVArgs args;
    private CoordinatorActivity activity;
    private String title, analyticsId;

    /**
     * Rows of the list dialog. A null value makes initDialog take the social media path, which
     * then creates the Vector itself.
     */
    private Vector<DialogItem> items;
    /**
     * Shared by every builder: each pushes its dialog here, and dismiss() pops the top. Being
     * static, it is one stack for all activities and is not tied to the lifetime of any one of
     * them.
     */
    public static Stack<Dialog> dialogs = new Stack<>();
    /**
     * The dialog that `dismiss()` closes. Builders set it as they push, so it is normally the
     * stack top.
     */
    public static Dialog currentDialog;
    /**
     * Wraps a non-null array in a Vector; a null array leaves `items` null, which initDialog
     * treats as the cue to load social media entries instead. initDialog runs at once, so
     * constructing the object is what builds, registers and shows the dialog.
     */
    private OCVDialog(CoordinatorActivity activity, OCVArgs args, DialogItem[] dialogs){

        if (dialogs != null) this.items = new Vector<>(Arrays.asList(dialogs));
        this.activity = activity;
        this.args = args;

        initDialog();
    }

    /**
     * Passes no items, so the dialog starts in its loading state and fills itself from the feed
     * named in `args`.
     */
    public static OCVDialog createSocialMediaDialog(CoordinatorActivity activity, OCVArgs args){
        return new OCVDialog(activity, args, null);
    }

    /**
     * Dismisses `currentDialog`, pops it from the stack and makes the entry below it, or null, the
     * new current dialog. `Stack.pop` throws EmptyStackException when nothing is on the stack, and a null
     * `currentDialog` throws before the pop happens.
     */
    public static void dismissCurrentDialog(){
        currentDialog.dismiss();
        dialogs.pop();
        currentDialog = dialogs.empty() ? null : dialogs.peek();
    }

    /**
     * The returned object holds no dialog handle of its own; the created dialog is reachable only
     * through `currentDialog` and the stack.
     */
    public static OCVDialog createDialog(CoordinatorActivity activity, OCVArgs args, DialogItem... items){
        return new OCVDialog(activity, args, items);
    }

    /**
     * Shows an error popup that counts down and finishes the activity after ten timer ticks,
     * unless the user taps the affirmative button, which relaunches the app from its launch
     * intent.
     */
    public static void showErrorDialog(Activity activity, Throwable error){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.dialogs.push(dialog);
        OCVDialog.currentDialog = dialog;
        dialog.setContentView(R.layout.error_dialog);

        TextView textView = dialog.findViewById(R.id.error_countdown);

        // The timer fires on its own background thread, first after one second and then every
        // second; `i` counts the ticks. Tick 1 shows 9 remaining, tick 9 shows 1, and tick 10
        // shows 0 and calls finish.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            int i = 0;
            @Override
            public void run() {
                i++;
                final int remaining = 10 - i;
                // Views may only be changed on the UI thread, so the label update is posted there
                // from the timer thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText("Automatically closing in " + remaining + " seconds...");
                    }
                });

                if (i == 10) activity.finish();

            }
        }, 1000, 1000);

        dialog.findViewById(R.id.error_affirmative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch intent is looked up by package name. PackageManager returns null when
                // the package has no launcher entry, and in that case the activity is finished
                // instead.
                Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

                // The countdown is cancelled first so a pending tick cannot finish the activity
                // while the relaunch is starting.
                timer.cancel();

                if (mStartActivity != null) {
                    // CLEAR_TOP brings the launch activity forward and closes the activities above
                    // it in the task, instead of stacking a new copy on top.
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(mStartActivity);
                }
                else activity.finish();

            }
        });

        dialog.show();
    }

    /**
     * Registers a dialog with the cache layout as `currentDialog` but neither shows it nor wires
     * any buttons. It stays reachable through the stack, and `dismiss()` removes it.
     */
    public static void createDownloadDialog(CoordinatorActivity activity, String title){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.cache_dialog);

    }

    /**
     * Shows a single image, loaded by Glide from the given URL, on a background that matches the
     * nav bar colour. The close label pops it through `dismiss()`.
     */
    public static void createImageDialog(CoordinatorActivity activity, String mainImageUrl){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_image);

        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        ImageView mainImage = dialog.findViewById(R.id.dialog_image);
        Glide.with(activity).load(mainImageUrl).into(mainImage);

        TextView close = dialog.findViewById(R.id.dialog_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

        // If the navigation drawer is open, showing is postponed until the drawer reports it has
        // closed, and the drawer is then toggled shut, so the dialog only appears once the drawer
        // is out of the way. The later builders repeat this pattern.
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){

                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

    }

    /**
     * Runs `delegate` behind a PIN that is checked by a server. A successful check is remembered
     * in the activity preferences under `id`, so later calls with the same id skip the dialog and
     * run the delegate at once.
     */
    public static void pinProtect(CoordinatorActivity activity, String id, Delegate delegate){
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.pin_dialog);

        View submit = dialog.findViewById(R.id.pin_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is read on each press, so the request carries whatever is typed at
                // that moment.
                EditText field = dialog.findViewById(R.id.pinField);

                ReturnDelegate<String> pinCheck = new ReturnDelegate<String>(){
                    @Override
                    public void receive(String object) {
                        // Success is detected by the response text containing the verified phrase.
                        // Any other reply leaves the dialog open with an Incorrect PIN toast so
                        // the user can try again.
                        if (object.contains("PIN verified")){
                            activity.getPreferences().edit().putBoolean(id, true).apply();
                            dialog.dismiss();
                            // The delegate is posted to the UI thread because this code does not
                            // assume the response callback runs there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.execute();
                                }
                            });
                        }
                        else{
                            activity.displayToast("Incorrect PIN");
                        }
                    }

                    @Override
                    public void error(String message) {
                        // A request failure shows nothing and leaves the dialog open.
                        return;
                    }
                };

                // The request body is the typed PIN, a slash, then the id: PIN 1234 with id docs
                // sends 1234/docs.
                activity.apiCoordinator.POST("https://api.pinservice.example/apps/pin/check/", field.getText().toString() + "/" + id, pinCheck);

            }
        });

        View cancel = dialog.findViewById(R.id.pin_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog without touching the OCVDialog stack, and the
                // delegate is not run.
                dialog.cancel();
            }
        });

        // A stored true flag short-circuits everything: the delegate runs immediately and the
        // dialog built above is never shown.
        if (activity.getPreferences().getBoolean(id, false)){
            delegate.execute();
        }
        else if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

    }

    /**
     * Asks whether to leave the current screen. Calling dismiss() before registering the new
     * dialog closes and pops whatever is current, so the confirmation takes its place on the stack
     * instead of sitting above it.
     */
    public static void createConfirmExitDialog(CoordinatorActivity activity, ReturnDelegate<Boolean> delegate){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.dismiss();
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.narcan_confirm_back);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        Button cancel = dialog.findViewById(R.id.narcan_popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stay path: only the popup closes, and the delegate is not called.
                OCVDialog.dismiss();

            }
        });

        Button back = dialog.findViewById(R.id.narcan_popup_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leave path: the delegate receives true, then the cast, which requires the
                // activity to be a ManifestActivity, clears silenceBack so the following
                // onBackPressed is acted on, and finally the popup is popped.
                delegate.receive(true);
                ((ManifestActivity)activity).silenceBack = false;
                activity.onBackPressed();
                OCVDialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Lets the user pick which kind of info contact to create, and passes the chosen InfoType to
     * `delegate` when Create is tapped.
     */
    public static void createInitialInfoContactDialog(CoordinatorActivity activity, ReturnDelegate<InfoType> delegate){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.emergency_info_status_dialog);

        final TextView create = dialog.findViewById(R.id.dialog_create);
        TextView cancel = dialog.findViewById(R.id.dialog_cancel);

        // A one-element array is used because the anonymous listeners can only capture effectively
        // final locals. It stays null until the spinner reports a selection, and Create hands on
        // whatever it holds at that moment.
        final InfoType[] status_chosen = new InfoType[1];
        Spinner status_type_spinner = dialog.findViewById(R.id.status_type_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.status_types, R.layout.spinner_item);
        // When the layout has no spinner, no type is ever chosen.
        if (status_type_spinner != null) {
            status_type_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The displayed label, not the position, picks the type, and a label outside
                    // the six known ones falls back to FAMILY. The instanceof check skips
                    // callbacks whose view is null or not a TextView.
                    if (view instanceof TextView){
                        switch (((TextView) view).getText().toString()){
                            case "Family": status_chosen[0] = InfoType.FAMILY; break;
                            case "Medical": status_chosen[0] = InfoType.MEDICAL; break;
                            case "Important Numbers": status_chosen[0] = InfoType.IMPORTANT_NUMBERS; break;
                            case "Out of Town": status_chosen[0] = InfoType.OUT_OF_TOWN; break;
                            case "Insurance": status_chosen[0] = InfoType.INSURANCE; break;
                            case "Locations": status_chosen[0] = InfoType.LOCATIONS; break;
                            default: status_chosen[0] = InfoType.FAMILY; break;
                        }
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            status_type_spinner.setAdapter(adapter);
        }

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is popped before the delegate runs, so any dialog the delegate opens
                // is pushed onto the stack without this one under it.
                OCVDialog.dismiss();
                delegate.receive(status_chosen[0]);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){

                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

    }

    /**
     * Builds an editable form for one InfoItem of the given type. Passing an existing item
     * prefills the form from a copy, and on Save the delegate receives that edited copy, a
     * separate object from the one passed in.
     */
    public static Dialog createInfoContactItemDialog(CoordinatorActivity activity, ReturnDelegate<InfoItem> delegate, InfoType type, InfoItem... item){

        final Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_myinfo);

        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        TextView title = dialog.findViewById(R.id.dialog_title);

        // Each of the six types picks its own form layout.
        int layout = -1;

        switch(type){
            case INSURANCE: layout = R.layout.info_insurance_setup_view; break;
            case MEDICAL: layout = R.layout.info_medical_setup_view; break;
            case FAMILY: layout = R.layout.info_family_setup_view; break;
            case IMPORTANT_NUMBERS: layout = R.layout.info_important_numbers_setup_view; break;
            case LOCATIONS: layout = R.layout.info_location_setup_view; break;
            case OUT_OF_TOWN: layout = R.layout.info_out_of_town_setup_view; break;
        }


        // The form is inflated into a wrapping RelativeLayout, which is then placed in the
        // ScrollView so that long forms scroll inside the dialog.
        RelativeLayout rl = new RelativeLayout(activity, null, R.style.OCVMain);

        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        View view = LayoutInflater.from(activity).inflate(layout, rl, true);

        ScrollView sv = dialog.findViewById(R.id.dialog_view_container);

        sv.addView(rl);

        // The type is set on the fresh item first. When an existing item is passed, its fields are
        // then copied over.
        InfoItem infoItem = new InfoItem();
        infoItem.setItemType(type);

        if (item != null && item.length > 0){

            infoItem.copy(item[0]);
            title.setText(infoItem.getTitle());

        }

        // Every field starts null, and only those that belong to the chosen form are looked up
        // below. The null checks that follow let one code path serve all six forms.
        EditText nameEdit = null;
        EditText addressEdit = null;
        EditText descriptionEdit = null;
        EditText birthdayEdit = null;
        EditText medInfoEdit = null;
        EditText phoneEdit = null;
        EditText homePhoneEdit = null;
        EditText policyNoEdit = null;
        EditText emailEdit = null;
        View uploadButton = dialog.findViewById(R.id.dialog_upload);
        ImageView imageView = dialog.findViewById(R.id.dialog_image_upload);
        Button imageButton = dialog.findViewById(R.id.dialog_image_button);
        Spinner spinner = null;
        ArrayAdapter<CharSequence> adapter = null;

        // Fields per type: FAMILY has name, address, medical info, phone, birthday and a type
        // spinner; MEDICAL has name, description, phone and spinner; INSURANCE has name, phone,
        // policy number and spinner; IMPORTANT_NUMBERS has description, name, phone and spinner,
        // and hides the upload control; LOCATIONS has description and spinner; OUT_OF_TOWN has
        // name, phone, home phone and email, with no spinner.
        switch(type){

            case FAMILY:
                nameEdit = view.findViewById(R.id.family_name_input);
                addressEdit = view.findViewById(R.id.family_address_input);
                medInfoEdit = view.findViewById(R.id.family_medical_info_input);
                phoneEdit = view.findViewById(R.id.family_phone_input);
                birthdayEdit = view.findViewById(R.id.family_birthday_input);
                spinner = view.findViewById(R.id.family_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity,
                        R.array.family_types, R.layout.spinner_item);
                title.setText("Family Contact Entry");
                break;

            case MEDICAL:
                nameEdit = view.findViewById(R.id.medical_name_input);
                descriptionEdit = view.findViewById(R.id.medical_description_input);
                phoneEdit = view.findViewById(R.id.medical_phone_input);
                spinner = view.findViewById(R.id.medical_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity,
                        R.array.medical_types, R.layout.spinner_item);
                title.setText("Medical Contact Entry");
                break;

            case INSURANCE:
                nameEdit = view.findViewById(R.id.insurance_name_input);
                phoneEdit = view.findViewById(R.id.insurance_phone_input);
                policyNoEdit = view.findViewById(R.id.insurance_policy_input);
                spinner = view.findViewById(R.id.insurance_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity,
                        R.array.insurance_types, R.layout.spinner_item);
                title.setText("Insurance Info Entry");
                break;

            case IMPORTANT_NUMBERS:
                descriptionEdit = view.findViewById(R.id.important_numbers_description_input);
                nameEdit = view.findViewById(R.id.important_numbers_name_input);
                phoneEdit = view.findViewById(R.id.important_numbers_phone_input);
                spinner = view.findViewById(R.id.important_numbers_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity,
                        R.array.important_number_types, R.layout.spinner_item);
                uploadButton.setVisibility(View.GONE);
                title.setText("Important Number Entry");
                break;

            case LOCATIONS:
                descriptionEdit = view.findViewById(R.id.location_description_input);
                spinner = view.findViewById(R.id.location_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity,
                        R.array.location_types, R.layout.spinner_item);
                title.setText("Locations Entry");
                break;

            case OUT_OF_TOWN:

                nameEdit = view.findViewById(R.id.out_of_town_name_input);
                phoneEdit = view.findViewById(R.id.out_of_town_phone_input);
                homePhoneEdit = view.findViewById(R.id.out_of_town_home_phone_input);
                emailEdit = view.findViewById(R.id.out_of_town_email_input);
                title.setText("Out of Town Contact Entry");
                break;

        }


        // Prefill runs before any text watcher is attached, so setting these texts does not write
        // back into infoItem and the copied values stay as they are. A null value leaves its field
        // empty.
        if (infoItem.getTitle() != null){
            if (nameEdit != null) nameEdit.setText(infoItem.getTitle());
        }

        if (infoItem.getAddress() != null){
            if (addressEdit != null) addressEdit.setText(infoItem.getAddress());
        }

        if (infoItem.getDescription() != null){
            if (descriptionEdit != null) descriptionEdit.setText(infoItem.getDescription());
        }

        if (infoItem.getMedInfo() != null){
            if (medInfoEdit != null) medInfoEdit.setText(infoItem.getMedInfo());
        }

        if (infoItem.getPhone() != null){
            if (phoneEdit != null) phoneEdit.setText(infoItem.getPhone());
        }

        if (infoItem.getBirthday() != null){
            if (birthdayEdit != null) birthdayEdit.setText(infoItem.getBirthday());
        }

        if (infoItem.getHomePhone() != null){
            if (homePhoneEdit != null) homePhoneEdit.setText(infoItem.getHomePhone());
        }

        if (infoItem.getPolicyNo() != null){
            if (policyNoEdit != null) policyNoEdit.setText(infoItem.getPolicyNo());
        }

        if (infoItem.getEmail() != null){
            if (emailEdit != null) emailEdit.setText(infoItem.getEmail());
        }

        // An existing image is shown from its stored file path when the layout has an image view.
        if (infoItem.getImage() != null){
            if (imageView != null) Glide.with(activity).load(infoItem.getImage().getFilePath()).into(imageView);
        }

        TextView create = dialog.findViewById(R.id.dialog_save);

        ImageView cancel = dialog.findViewById(R.id.dialog_close);

        // Each watcher writes straight into `infoItem`, so the object sent on Save always holds
        // the latest text, with no need to read the fields at that point. Description has a
        // watcher and a prefill above.
        if (nameEdit != null){

            nameEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setTitle(text);
                }
            });
        }

        if (addressEdit != null){

            addressEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setAddress(text);
                }
            });
        }

        if (descriptionEdit != null){

            descriptionEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setDescription(text);
                }
            });
        }

        if (birthdayEdit != null){

            birthdayEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setBirthday(text);
                }
            });
        }

        if (medInfoEdit != null){

            medInfoEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setMedInfo(text);
                }
            });
        }

        if (phoneEdit != null){

            phoneEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setPhone(text);
                }
            });
        }

        if (homePhoneEdit != null){

            homePhoneEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setHomePhone(text);
                }
            });
        }

        if (policyNoEdit != null){

            policyNoEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setPolicyNo(text);
                }
            });
        }

        if (emailEdit != null){

            emailEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    infoItem.setEmail(text);
                }
            });
        }

        // The picked image replaces the item's image and is shown as a preview. A failed or
        // cancelled pick changes nothing.
        if (imageButton != null) imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                    @Override
                    public void receive(OCVImage object) {
                        infoItem.setImage(object);
                        Glide.with(activity).load(object.getFilePath()).into(imageView);
                    }

                    @Override
                    public void error(String message) {

                    }
                });
            }
        });

        if (spinner != null) {

            // Each selection stores the spinner's displayed label as the item's type string.
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (view instanceof TextView){
                        infoItem.setType(((TextView)view).getText().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner.setAdapter(adapter);

            // Restores a stored type by comparing each adapter entry with it and selecting each
            // match, so if several entries match, the last one wins. With entries A, B, C and
            // stored type B, row j=1 is selected.
            if (infoItem.getType() != null && adapter != null){

                for (int j = 0; j < adapter.getCount(); j++){

                    if (adapter.getItem(j).equals(infoItem.getType())){
                        spinner.setSelection(j);
                    }
                }
            }
        }

        // On a light nav bar colour the Save and close controls are tinted black so they stay
        // readable against the background.
        if (activity.isLightColor(activity.getNavBarColor())) {
            activity.overrideTextAndImageColors(cancel, Color.BLACK);
            activity.overrideTextAndImageColors(create, Color.BLACK);
        }

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item goes to the delegate after the dialog is popped, so the delegate sees
                // the stack without this form on it.
                OCVDialog.dismiss();
                delegate.receive(infoItem);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){

                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

        // The dialog is returned even when its show is still waiting for the drawer to close.
        return dialog;

    }

    /**
     * Asks which checklist section a new item belongs to, reusing the contact-status layout with a
     * new title and subtitle. `sections` supplies both the spinner rows and the value returned, so
     * the delegate receives the exact string at the selected row.
     */
    public static void createInitialInfoChecklistDialog(CoordinatorActivity activity, Vector<String> sections, ReturnDelegate<String> delegate){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.emergency_info_status_dialog);

        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView subtitle = dialog.findViewById(R.id.dialog_subtitle);
        TextView create = dialog.findViewById(R.id.dialog_create);
        TextView cancel = dialog.findViewById(R.id.dialog_cancel);

        title.setText("Create New Checklist Item");
        subtitle.setText("What section would you like to create a \nnew checklist item for?");

        final String[] section = new String[1];
        Spinner status_type_spinner = dialog.findViewById(R.id.status_type_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.spinner_item, sections);
        if (status_type_spinner != null) {
            status_type_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes straight into `sections`, the same list the adapter
                    // shows, so row and value agree as long as the list is not changed while the
                    // dialog is open.
                    section[0] = sections.get(i);
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            status_type_spinner.setAdapter(adapter);
        }

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
                delegate.receive(section[0]);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){

                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

    }

    /**
     * Form for a custom checklist item with a title and a description. An OCVItem serves as a
     * scratch holder that text watchers keep up to date, and Save turns its two values into a new
     * EmergencyChecklistItem.
     */
    public static Dialog createInfoChecklistItemDialog(CoordinatorActivity activity, ReturnDelegate<EmergencyChecklistItem> delegate){

        final Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_myinfo);

        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        TextView title = dialog.findViewById(R.id.dialog_title);

        int layout = R.layout.info_add_custom_checklist;

        RelativeLayout rl = new RelativeLayout(activity, null, R.style.OCVMain);

        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        View view = LayoutInflater.from(activity).inflate(layout, rl, true);

        ScrollView sv = dialog.findViewById(R.id.dialog_view_container);

        sv.addView(rl);


        EditText nameEdit = view.findViewById(R.id.add_custom_title);
        EditText descriptionEdit = view.findViewById(R.id.add_custom_description);

        OCVItem item = new OCVItem();
        title.setText("Create Checklist Item");

        TextView create = dialog.findViewById(R.id.dialog_save);
        ImageView cancel = dialog.findViewById(R.id.dialog_close);

        // The watchers are attached only when both fields exist in the layout. If either is
        // missing, nothing typed is captured.
        if (nameEdit != null && descriptionEdit != null){

            nameEdit.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setTitle(text);
                }
            });

            if (descriptionEdit != null){

                descriptionEdit.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        item.setDescription(text);
                    }
                });
            }
        }


        if (activity.isLightColor(activity.getNavBarColor())) {
            activity.overrideTextAndImageColors(cancel, Color.BLACK);
            activity.overrideTextAndImageColors(create, Color.BLACK);
        }

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
                // A field the user never typed into passes on whatever a new OCVItem holds for it.
                EmergencyChecklistItem safetyChecklistItem = new EmergencyChecklistItem(item.getTitle(), item.getDescription());
                delegate.receive(safetyChecklistItem);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){

                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

        return dialog;

    }

    /**
     * Generic titled container: the caller's view is appended to the layout's container, and a
     * close label pops the dialog. The background uses the app colour, and the title uses the nav
     * bar text colour.
     */
    public static void createDialog(CoordinatorActivity activity, String title, View view){

        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_view);

        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));

        LinearLayout ll = dialog.findViewById(R.id.dialog_view_container);

        ll.addView(view);

        TextView textView = dialog.findViewById(R.id.dialog_title);
        textView.setText(title);
        textView.setTextColor(activity.getNavBarTextColor());

        TextView close = dialog.findViewById(R.id.dialog_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing also clears the activity's wizard-showing flag before popping.
                activity.setWizardShowing(false);

                OCVDialog.dismiss();
            }
        });

        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();
    }

    /**
     * Edit form for one asset. With isNew, a fresh AssetTracker is filled in and inserted.
     * Otherwise `tracker` itself is edited in place and then updated, so the caller's object
     * changes as soon as Save is tapped.
     */
    public static void createAssetDialog(
            CoordinatorActivity mAct,
            List<AssetTracker> assetList,
            RecyclerView assetRecycler,
            AssetTrackerAppDatabase db,
            TextView emptyAssets,
            AssetTracker tracker,
            boolean isNew){

        AssetTracker asset;

        //If a new asset is to be created, instantiate new tracker instance
        if (isNew){
            asset = new AssetTracker();
        } else {
            asset = tracker;
        }


        //Creates new view for asset tracker item edit
        View view = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_edit_item, null);

        //Create base dialog
        createDialog(mAct, "Edit Item", view);

        //Save and close button
        final AppCompatTextView tvSave = currentDialog.findViewById(R.id.dialog_save);
        tvSave.setVisibility(TextView.VISIBLE);
        AppCompatTextView tvClose = currentDialog.findViewById(R.id.dialog_close);

        //EditText
        EditText etItem = view.findViewById(R.id.et_item);
        EditText etRoom = view.findViewById(R.id.et_room);
        final EditText etDescription = view.findViewById(R.id.et_description);
        EditText etAmount = view.findViewById(R.id.et_purchase_amount);
        TextView tvDate = view.findViewById(R.id.et_purchase_date);
        EditText etSerial = view.findViewById(R.id.et_serial_number);
        //Image containers
        ImageView ivOne = view.findViewById(R.id.imageview_one);
        ImageView ivTwo = view.findViewById(R.id.imageview_two);
        ImageView ivThree = view.findViewById(R.id.imageview_three);
        //Instruction labels
        TextView tvImageOne = view.findViewById(R.id.tv_image_one);
        TextView tvImageTwo = view.findViewById(R.id.tv_image_two);
        TextView tvImageThree = view.findViewById(R.id.tv_image_three);

        //All non null fields are set to asset tracker item data
        if (asset.getItemName() != null)        etItem.setText(asset.getItemName());
        if (asset.getRoomName() != null)        etRoom.setText(asset.getRoomName());
        if (asset.getItemDescription() != null) etDescription.setText(asset.getItemDescription());
        // Amounts are shown with two decimals in English format, so 12.5 appears as 12.50 whatever
        // the device locale.
        if (asset.getItemAmount() != null)      etAmount.setText(String.format(Locale.ENGLISH, "%.2f", asset.getItemAmount()));
        if (asset.getDate() != null) {
            // Dates are shown as full month name, day and year, the same pattern the date picker
            // writes.
            SimpleDateFormat spf = new SimpleDateFormat("MMMM d, y", Locale.ENGLISH);
            String oldDateString = spf.format(asset.getDate());
            tvDate.setText(oldDateString);
        }
        if (asset.getSerialNumber() != null)    etSerial.setText(asset.getSerialNumber());
        if (!mAct.isNullOrEmpty(asset.getImageOneFilePath())) Glide.with(mAct).load(asset.getImageOneFilePath()).into(ivOne);
        if (!mAct.isNullOrEmpty(asset.getImageTwoFilePath())) Glide.with(mAct).load(asset.getImageTwoFilePath()).into(ivTwo);
        if (!mAct.isNullOrEmpty(asset.getImageThreeFilePath())) Glide.with(mAct).load(asset.getImageThreeFilePath()).into(ivThree);

        //Date picker sets date of asset tracker
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is cleared as soon as the picker opens. If the picker is closed
                // without a choice, the label stays empty while the asset keeps its old date.
                tvDate.setText("");

                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dialog =
                        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based and Joda's is one-based, so
                                // monthOfYear 0 becomes month 1, January.
                                LocalDate localDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                                asset.setDate(localDate.toDate());
                                tvDate.setText(localDate.toString("MMMM d, y"));
                            }
                        });
                dialog.setStyle(R.style.OCVDefaultDialog, 0);
                dialog.show(mAct.getFragmentManager(), "date");
            }
        });

        // Opens image selection window
        tvImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                    @Override
                    public void receive(OCVImage object) {
                        // Each slot stores the picked image's URI as a string on the asset and
                        // shows a preview. A failed pick leaves the slot as it was.
                        Uri imageUri = object.getFilePath();
                        asset.setImageOneFilePath(imageUri.toString());
                        Glide.with(mAct).load(imageUri).into(ivOne);
                    }
                    @Override
                    public void error(String message) {
                    }
                });
            }
        });

        tvImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                    @Override
                    public void receive(OCVImage object) {
                        Uri imageUri = object.getFilePath();
                        asset.setImageTwoFilePath(imageUri.toString());
                        Glide.with(mAct).load(imageUri).into(ivTwo);
                    }
                    @Override
                    public void error(String message) {
                    }
                });
            }
        });

        tvImageThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                    @Override
                    public void receive(OCVImage object) {
                        Uri imageUri = object.getFilePath();
                        asset.setImageThreeFilePath(imageUri.toString());
                        Glide.with(mAct).load(imageUri).into(ivThree);
                    }
                    @Override
                    public void error(String message) {
                    }
                });
            }
        });

        // Save button listener
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only non-blank trimmed fields overwrite `asset`, so clearing a field keeps its
                // previous value and does not erase it. A non-numeric amount makes `parseDouble`
                // throw NumberFormatException, which is caught, the listener returns before
                // dismissing, and the dialog stays open.
                if (etItem.getText().toString().trim().length() > 0) asset.setItemName(etItem.getText().toString().trim());
                if (etRoom.getText().toString().trim().length() > 0) asset.setRoomName(etRoom.getText().toString().trim());
                if (etDescription.getText().toString().trim().length() > 0) asset.setItemDescription(etDescription.getText().toString().trim());
                if (etAmount.getText().toString().trim().length() > 0) {
                    try {
                        asset.setItemAmount(Double.parseDouble(etAmount.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                if (etSerial.getText().toString().trim().length() > 0) asset.setSerialNumber(etSerial.getText().toString().trim());
                if (asset.getImageOneFilePath() != null) asset.setImageOneFilePath(asset.getImageOneFilePath());
                if (asset.getImageTwoFilePath() != null) asset.setImageTwoFilePath(asset.getImageTwoFilePath());
                if (asset.getImageThreeFilePath() != null) asset.setImageThreeFilePath(asset.getImageThreeFilePath());

                // New assets go into the in-memory list at once. The insert runs through runAsync;
                // its follow-up reloads the whole list from the DAO, and that reload's follow-up
                // hands the adapter the list and shows the recycler, hiding the empty label, when
                // there are entries.
                if (isNew) {
                    assetList.add(asset);
                    mAct.networkCoordinator.runAsync(null, new Delegate() {
                        @Override
                        public void execute() {
                            db.assetTrackerDAO().insert(asset);
                        }
                    }, new Delegate() {
                        @Override
                        public void execute() {
                            mAct.networkCoordinator.runAsync(null, new Delegate() {
                                @Override
                                public void execute() {
                                    assetList.clear();
                                    assetList.addAll(db.assetTrackerDAO().getAll());
                                }
                            }, new Delegate() {
                                @Override
                                public void execute() {
                                    // The cast requires the recycler to hold a BaseAdapter of
                                    // AssetTracker items. Wrapping the list in a new Vector gives
                                    // the adapter its own copy instead of `assetList` itself.
                                    BaseAdapter<?, AssetTracker> adapter = (BaseAdapter<?, AssetTracker>)assetRecycler.getAdapter();
                                    adapter.setItems(new Vector<>(assetList));
                                    if (assetList.size() > 0){
                                        assetRecycler.setVisibility(TextView.VISIBLE);
                                        emptyAssets.setVisibility(TextView.GONE);
                                    }
                                }
                            });

                        }
                    });
                } else {
                    // Existing assets take the update path: the DAO update runs through runAsync,
                    // and its follow-up reloads `assetList` from the DAO.
                    mAct.networkCoordinator.runAsync(null, new Delegate() {
                        @Override
                        public void execute() {
                            db.assetTrackerDAO().update(asset);
                        }
                    }, new Delegate() {
                        @Override
                        public void execute() {
                            mAct.networkCoordinator.runAsync(null, new Delegate() {
                                @Override
                                public void execute() {
                                    assetList.clear();
                                    assetList.addAll(db.assetTrackerDAO().getAll());
                                }
                            }, new Delegate() {
                                @Override
                                public void execute() {
                                }
                            });

                        }
                    });
                }
                // The dialog is popped right after the work is queued, without waiting for the
                // database.
                OCVDialog.dismiss();
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

    }

    /**
     * Same as the four-argument form with no icon, which hides the icon slot.
     */
    public static void createBottomDialog(CoordinatorActivity activity, String title, View view){
        createBottomDialog(activity, title, view, null);
    }

    /**
     * Bottom sheet with a title bar above the caller's view. Its close button dismisses the sheet
     * directly, so that button does not pop the entry pushed onto the OCVDialog stack.
     */
    public static void createBottomDialog(CoordinatorActivity activity, String title, View view, Drawable icon){

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);

        ViewGroup content = dialog.findViewById(R.id.dialog_view_container);
        content.addView(view);
        dialog.findViewById(R.id.dialog_root).setBackgroundColor(activity.getNavBarColor());
        TextView textView = dialog.findViewById(R.id.dialog_title);
        textView.setText(title);
        textView.setTextColor(activity.getNavBarTextColor());

        if (icon != null) ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageDrawable(icon);
        else dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);

        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Once shown, the sheet's measured height becomes its peek height, so it opens at
                // its full content height instead of partway. design_bottom_sheet is the material
                // library's container for the sheet.
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                // Requesting layout on the coordinator's parent makes the new peek height take
                // effect right away.
                coordinatorLayout.getParent().requestLayout();

            }
        });

        dialog.show();

    }

    /**
     * Full-screen variant: the window fills the screen, and on show the sheet is made
     * non-hideable, so it cannot be dragged away, with fitToContents keeping it sized to its
     * content.
     */
    public static void createBottomDialogFullScreen(CoordinatorActivity activity, String title, View view, Drawable icon){

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);

        // Set after setContentView so the window stretches to fill the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ViewGroup content = dialog.findViewById(R.id.dialog_view_container);
        content.addView(view);

        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);

        if (icon != null) ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageDrawable(icon);
        else dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);

        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();


                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                bottomSheetBehavior.setHideable(false);
                bottomSheetBehavior.setFitToContents(true);
                coordinatorLayout.getParent().requestLayout();

            }
        });

        dialog.show();

    }

    /**
     * Shorthand that uses the title Alert.
     */
    public static void createAlertDialog(final CoordinatorActivity activity, String message, String ok, String cancel, Delegate delegate){

        createAlertDialog("Alert", activity, message, ok, cancel, delegate);
    }

    /**
     * AlertDialog builders do not touch the OCVDialog stack, so `dismiss()` does not close these
     * dialogs. A null or empty message is left out entirely. With a delegate, OK runs it; without
     * one, OK cancels the dialog. The negative button cancels.
     */
    public static void createAlertDialog(String title, final CoordinatorActivity activity, String message, String ok, String cancel, Delegate delegate){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);

        if (!activity.isNullOrEmpty(message)) builder.setMessage(message);

        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (delegate != null) delegate.execute();
                else dialog.cancel();
            }
        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dd = builder.create();
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dd.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dd.show();

    }

    /**
     * One-button alert with the fixed title Alert and an OK button that closes it.
     */
    public static void createAlertDialog(final CoordinatorActivity activity, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");

        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dd = builder.create();
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dd.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dd.show();

    }

    /**
     * With showOK false there is no button, and back presses or outside taps cannot cancel the
     * dialog, so the caller must keep the returned dialog and dismiss it itself.
     */
    public static AlertDialog createAlertDialog(final CoordinatorActivity activity, String message, boolean showOK){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");
        builder.setMessage(message);

        if (showOK) builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        else {
            builder.setCancelable(false);
        }
        AlertDialog dd = builder.create();
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dd.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dd.show();
        return dd;
    }

    /**
     * Shorthand that shows an OK button.
     */
    public static void createAlertDialog(final CoordinatorActivity activity, String title, String message){
        createAlertDialog(activity, title, message, true);
    }

    /**
     * Same as the message-only form above, but with a caller-supplied title.
     */
    public static AlertDialog createAlertDialog(final CoordinatorActivity activity, String title, String message, boolean showOK) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);
        builder.setMessage(message);

        if (showOK) builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        else {
            builder.setCancelable(false);
        }
        AlertDialog dd = builder.create();
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dd.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dd.show();
        return dd;

    }

    /**
     * Title-only alert: OK dismisses it and then runs onClose, which must not be null.
     */
    public static void createAlertDialog(final CoordinatorActivity activity, String title, final Delegate onClose){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onClose.execute();
            }
        });

        AlertDialog dd = builder.create();
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dd.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dd.show();
    }

    /**
     * As above, with a message. onClose runs only on OK, not when the alert is cancelled by a back
     * press or an outside tap.
     */
    public static void createAlertDialog(final CoordinatorActivity activity, String title, String message, final Delegate onClose){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onClose.execute();
            }
        });

        AlertDialog dd = builder.create();
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dd.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dd.show();
    }

    /**
     * Null-checked pop of the top dialog: dismisses `currentDialog`, removes the stack top and
     * makes the next one current. With stack [A, B] and B current, B is dismissed and popped and A
     * becomes current; with only B, current becomes null. With nothing current, it does nothing.
     */
    public static void dismiss(){
        if (OCVDialog.currentDialog != null){
            OCVDialog.currentDialog.dismiss();
            if (OCVDialog.dialogs.size() > 0){
                OCVDialog.dialogs.pop();
                if (OCVDialog.dialogs.size() > 0) OCVDialog.currentDialog = OCVDialog.dialogs.peek();
                else OCVDialog.currentDialog = null;
            }
        }
    }

    /**
     * Builds the list dialog for the instance path. A subtype argument equal to the string 1
     * selects a bottom sheet and its layout; any other value, or no args, gives a plain dialog.
     */
    private void initDialog(){
        Dialog dialog;
        boolean bottomSheet = args != null &&
                args.getArguments().containsKey("subtype") &&
                args.getArguments().get("subtype").equals("1");
        if (!bottomSheet) dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        else dialog = new BottomSheetDialog(activity);

        OCVDialog.currentDialog = dialog;
        OCVDialog.dialogs.push(dialog);
        dialog.setContentView(bottomSheet ? R.layout.bottom_sheet_dialog : R.layout.dialog_layout);

        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        TextView title = dialog.findViewById(R.id.dialog_title);
        ImageView icon = dialog.findViewById(R.id.dialog_icon);

        // The accent colour is read from the foreground attribute in the activity's styles,
        // falling back to white when the theme does not set it. It tints the share icon below.
        TypedValue typedValue = new TypedValue();
        int[] accentArray = { android.R.attr.foreground };
        TypedArray a = activity.obtainStyledAttributes(typedValue.data, accentArray);
        int accentColor = a.getColor(0, Color.WHITE);


        // The share icon is shown only on a bottom sheet that has a feed argument; in every other
        // case the icon is hidden.
        if (icon != null) {
            if (bottomSheet && args.getArguments().get("feed") != null) icon.setImageDrawable(MaterialDrawableBuilder.with(activity).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT).setColor(accentColor).build());
            else icon.setVisibility(View.GONE);
        }

        // Same peek-height step as the bottom sheet builders, so the sheet opens at its full
        // content height.
        if (bottomSheet) dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();

            }
        });


        if (args != null && args.getArguments().containsKey("title")){
            title.setText((String)args.getArguments().get("title"));
        }

        RecyclerView list = dialog.findViewById(R.id.dialog_list);

        // Binds the supplied items. Icon choice per row: a resource id other than -1 wins, then a
        // drawable; otherwise the icon slot is hidden but keeps its space. Tapping a row runs its
        // delegate and then dismisses this dialog directly, without popping the stack.
        BaseAdapter<DialogViewHolder, DialogItem> adapter = new BaseAdapter<DialogViewHolder, DialogItem>(activity, list, items, R.layout.dialog_item) {
            @Override
            protected DialogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new DialogViewHolder(getView(parent));
            }
            @Override
            public void onBind(DialogViewHolder holder, DialogItem object, int position) {

                holder.text.setText(object.getText());

                if (object.getResId() != -1) holder.icon.setImageDrawable(activity.getResources().getDrawable(object.getResId()));
                else if (object.getIcon() != null) holder.icon.setImageDrawable(object.getIcon());
                else holder.icon.setVisibility(View.INVISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        object.getDelegate().execute();
                        dialog.dismiss();
                    }
                });
            }

        };

        // No items means social media mode, and the feed named in args is parsed. Without args,
        // the loading indicator is simply hidden, which leaves an empty list.
        if (items == null){
            if (args != null) SocialMediaParser.parse(new ReturnDelegate<Vector<SocialMediaItem>>() {
                @Override
                public void receive(Vector<SocialMediaItem> object) {
                    // `items` is replaced on each delivery, so the list is rebuilt from scratch
                    // instead of being appended to.
                    items = new Vector<>();

                    // A null result is routed through error(), which shows a toast and pops the
                    // dialog.
                    if (object == null){
                        error("No Social Media were found, try again later");
                        return;
                    }

                    for (SocialMediaItem item : object){

                        Drawable drawable = null;
                        MaterialDrawableBuilder.IconValue iconValue = null;

                        // Feed types map to icons. Most use a material icon drawn in black,
                        // neighbors and nextdoor use bundled drawables, and an unrecognised type
                        // leaves both null, so its row hides the icon.
                        switch(item.getType()){
                            case "instagram": iconValue = MaterialDrawableBuilder.IconValue.INSTAGRAM; break;
                            case "googlePlus": iconValue = MaterialDrawableBuilder.IconValue.GOOGLE_PLUS; break;
                            case "facebook": iconValue = MaterialDrawableBuilder.IconValue.FACEBOOK; break;
                            case "neighbors": drawable = activity.getDrawable(R.drawable.neighbors); break;
                            case "phone": iconValue = MaterialDrawableBuilder.IconValue.PHONE; break;
                            case "pinterest": iconValue = MaterialDrawableBuilder.IconValue.PINTEREST; break;
                            case "periscope": iconValue = MaterialDrawableBuilder.IconValue.PERISCOPE; break;
                            case "snapchat": iconValue = MaterialDrawableBuilder.IconValue.SNAPCHAT; break;
                            case "twitter": iconValue = MaterialDrawableBuilder.IconValue.TWITTER; break;
                            case "contacts": iconValue = MaterialDrawableBuilder.IconValue.CONTACTS; break;
                            case "vimeo": iconValue = MaterialDrawableBuilder.IconValue.VIMEO; break;
                            case "linkedIn": iconValue = MaterialDrawableBuilder.IconValue.LINKEDIN; break;
                            case "nextdoor": drawable = activity.getDrawable(R.drawable.nextdoor); break;
                            case "share": iconValue = MaterialDrawableBuilder.IconValue.SHARE_VARIANT; break;
                            case "website": iconValue = MaterialDrawableBuilder.IconValue.WEB; break;
                            case "email": iconValue = MaterialDrawableBuilder.IconValue.EMAIL; break;
                            case "text": iconValue = MaterialDrawableBuilder.IconValue.TEXTBOX; break;
                            case "youtube": iconValue = MaterialDrawableBuilder.IconValue.YOUTUBE; break;
                            case "flickr": iconValue = MaterialDrawableBuilder.IconValue.IMAGE_ALBUM;
                        }

                        if (iconValue != null) drawable = MaterialDrawableBuilder.with(activity).setIcon(iconValue).setColor(Color.BLACK).build();

                        // A missing message becomes an empty string before it is passed to the
                        // delegate.
                        String url = item.getMessage() != null ? item.getMessage() : "";

                        items.add(new DialogItem(item.getTitle(), new SocialMediaDelegate(activity, item.getType(), item.getTitle(), item.getId(), url), drawable));

                    }

                    // With exactly one entry there is nothing to choose: the dialog is popped and
                    // that entry's action runs straight away. The adapter below is built in either
                    // case.
                    if (items.size() == 1) {
                        OCVDialog.dismiss();
                        items.get(0).getDelegate().execute();
                    }

                    // Rows use the compact list bar layout on bottom sheets and the plain item
                    // layout otherwise.
                    BaseAdapter<DialogViewHolder, DialogItem> a = new BaseAdapter<DialogViewHolder, DialogItem>(activity, list, items, bottomSheet ? R.layout.list_bar_sm : R.layout.dialog_item) {
                        @Override
                        protected DialogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new DialogViewHolder(getView(parent));
                        }
                        @Override
                        public void onBind(DialogViewHolder holder, DialogItem object, int position) {

                            holder.text.setText(object.getText());

                            if (object.getResId() != -1) holder.icon.setImageDrawable(activity.getResources().getDrawable(object.getResId()));
                            else if (object.getIcon() != null) holder.icon.setImageDrawable(object.getIcon());
                            else holder.icon.setVisibility(View.INVISIBLE);

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    object.getDelegate().execute();
                                    dialog.dismiss();
                                }
                            });

                            // On bottom sheets each bind sets the sheet to fully expanded, so the
                            // filled list is visible without dragging.
                            if (bottomSheet){
                                final BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout)((BottomSheetDialog)dialog).findViewById(R.id.design_bottom_sheet));
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                    };

                    // The loading indicator is hidden once the entries have been given to the
                    // adapter.
                    dialog.findViewById(R.id.dialog_loading).setVisibility(View.GONE);

                }

                @Override
                public void error(String message) {
                    // Errors show the message as a toast and pop the dialog.
                    activity.displayToast(message);
                    OCVDialog.dismiss();
                }
            }, (String)args.getArguments().get("feed"));
            else dialog.findViewById(R.id.dialog_loading).setVisibility(View.GONE);
        }

        ImageView close = dialog.findViewById(R.id.dialog_close);

        // On a light nav bar colour the close icon is tinted black so it stays visible.
        if (activity.isLightColor(activity.getNavBarColor())) {
            activity.overrideTextAndImageColors(close, Color.BLACK);
        }

        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                OCVDialog.dismiss();
            }
        });

        // Same drawer-deferred show as the static builders: the dialog opens only after the drawer
        // has closed.
        if (activity.drawerCoordinator.isShowing()){
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate(){
                @Override
                public void execute() {
                    dialog.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        }
        else dialog.show();

    }
}
