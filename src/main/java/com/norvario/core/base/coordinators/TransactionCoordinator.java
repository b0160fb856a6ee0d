package com.norvario.core.base.coordinators;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.KeyEvent;

import com.norvario.core.R;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.widget.ImagePickerView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The app's local store (cache/load) and its hand-offs to other apps: links, calls, mail, maps,
 * texts, contacts, calendar, images and sharing.
 */
public class TransactionCoordinator extends Coordinator implements ExtraLifecycleDelegate {
    private static TransactionCoordinator instance;

    /**
     * Values live in files under <files dir>/cache/<group>/<sha-256 of key>, so they survive the
     * activity and the process.
     */
    private final File storeRoot;

    public TransactionCoordinator(CoordinatorActivity act) {
        super(act);
        // Falls back to the activity when no application context is given. Both give the same
        // files directory.
        Context app = act.getApplicationContext() != null ? act.getApplicationContext() : act;
        storeRoot = new File(app.getFilesDir(), "cache");
        // The most recently built instance replaces any earlier one for the static accessor.
        instance = this;
    }

    public static TransactionCoordinator getInstance() {
        return instance;
    }

    //region Local store

    /**
     * Stores the value under group and key, replacing what was there; a null value removes the
     * entry. The value must be Serializable, along with everything it holds; otherwise nothing is
     * stored and the failure is logged.
     */
    public synchronized void cache(String group, String key, Object value) {
        File file = fileFor(group, key);
        if (value == null) {
            // Removing an entry that does not exist does nothing.
            if (file.exists() && !file.delete()) OCVLog.e("OCV - Caching Error", "Couldn't remove " + group + "/" + key);
            return;
        }
        // Only the top-level object is checked here. A non-Serializable field fails inside
        // writeObject and is caught below.
        if (!(value instanceof Serializable)) {
            OCVLog.e("OCV - Caching Error", "Not cached, " + value.getClass().getName() + " is not Serializable: " + group + "/" + key);
            return;
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            OCVLog.e("OCV - Caching Error", "Couldn't create " + dir);
            return;
        }
        // Written to a temporary file first and then renamed, so a failed write never leaves a
        // half-written entry behind.
        File temp = new File(dir, file.getName() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeObject(value);
        } catch (Exception e) {
            OCVLog.e("OCV - Caching Error", "Couldn't cache " + group + "/" + key + ": " + e);
            temp.delete();
            return;
        }
        // The temporary file sits in the same directory, so the rename replaces the old entry in
        // one step. If it fails, the old entry stays.
        if (!temp.renameTo(file)) {
            OCVLog.e("OCV - Caching Error", "Couldn't save " + group + "/" + key);
            temp.delete();
        }
    }

    /**
     * The value last stored under group and key, or null when there is none or it can no longer be
     * read (for example after its class changed). The result is cast to what the caller expects,
     * so a wrong expectation fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T load(String group, String key) {
        File file = fileFor(group, key);
        // A missing entry returns null without logging.
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (T) in.readObject();
        } catch (Exception e) {
            OCVLog.e("OCV - Caching Error", "Couldn't load " + group + "/" + key + ": " + e);
            return null;
        }
    }

    private File fileFor(String group, String key) {
        // Characters outside A-Z, a-z, 0-9, '.', '_' and '-' become '_', so "news/feed 1" gives
        // "news_feed_1". "a/b" and "a_b" therefore share one directory. A null group becomes
        // "null".
        String safeGroup = String.valueOf(group).replaceAll("[^A-Za-z0-9._-]", "_");
        // Any key maps to a fixed 64-character file name. A null key shares the entry of the key
        // "null".
        return new File(new File(storeRoot, safeGroup), sha256(String.valueOf(key)));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    //endregion
    //region Hand-offs to other apps

    /**
     * Opens the link in the browser (or the app that handles it); a link without a scheme is
     * taken as http.
     */
    public void openLink(String link) {
        if (mAct.isNullOrEmpty(link)) {
            mAct.displayToast("No link provided. Try again later.");
            return;
        }
        String url = link.trim();
        if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) url = "http://" + url;
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "There is no app to open this link.");
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public void call(String number) {
        if (mAct.isNullOrEmpty(number)) {
            mAct.displayToast("No phone number provided.");
            return;
        }
        // ACTION_DIAL only fills in the dialer, so no CALL_PHONE permission is needed.
        start(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)), "There is no app to make calls.");
    }

    /**
     * Starts a new mail to the address.
     */
    public void email(String address) {
        if (mAct.isNullOrEmpty(address)) {
            mAct.displayToast("No email address provided.");
            return;
        }
        // SENDTO with mailto offers mail apps only. The address is also passed as EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address.trim(), null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address.trim()});
        start(intent, "There are no email clients installed.");
    }

    /**
     * Shows the address in a maps app, which offers directions to it; without one, the browser
     * opens a map route.
     */
    public void getDirections(String address) {
        if (mAct.isNullOrEmpty(address)) {
            mAct.displayToast("No address provided.");
            return;
        }
        // geo:0,0?q= asks the maps app to search for the text. The address is encoded, so "1 Main
        // St" is sent as "1%20Main%20St".
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.trim())));
        try {
            mAct.startActivity(maps);
        } catch (ActivityNotFoundException e) {
            // The same encoded address is used as the web route's destination.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(address.trim()))),
                    "There is no app to show directions.");
        }
    }

    /**
     * Opens the messaging app with the recipients and the message filled in.
     */
    public void sendTextMessage(String message, ArrayList<String> numbers) {
        StringBuilder to = new StringBuilder();
        if (numbers != null) {
            for (String n : numbers) {
                if (mAct.isNullOrEmpty(n)) continue;
                if (to.length() > 0) to.append(';');
                to.append(n.trim());
            }
        }
        // Numbers are joined with ';'. Uri.encode leaves ';' and '+' as they are, so "+1 555"
        // becomes "+1%20555". With no numbers the user picks recipients.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(to.toString(), ";+")));
        intent.putExtra("sms_body", message == null ? "" : message);
        start(intent, "There is no app to send text messages.");
    }

    /**
     * Opens the contacts app's new-contact form filled in from the item.
     */
    public void addContact(OCVItem item) {
        if (item == null) return;
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putIfPresent(intent, ContactsContract.Intents.Insert.NAME, item.getTitle());
        putIfPresent(intent, ContactsContract.Intents.Insert.JOB_TITLE, item.getJobTitle());
        putIfPresent(intent, ContactsContract.Intents.Insert.PHONE, item.getPhone());
        putIfPresent(intent, ContactsContract.Intents.Insert.SECONDARY_PHONE, item.getSecondaryPhone());
        putIfPresent(intent, ContactsContract.Intents.Insert.EMAIL, item.getEmail());
        putIfPresent(intent, ContactsContract.Intents.Insert.POSTAL, item.getAddress());
        // The fax and the url each go on their own line. When both are missing the notes are "",
        // and putIfPresent skips them.
        String notes = join(item.getFaxNumber() == null || item.getFaxNumber().trim().isEmpty() ? null : "Fax: " + item.getFaxNumber(),
                item.getUrl());
        putIfPresent(intent, ContactsContract.Intents.Insert.NOTES, notes);
        start(intent, "There is no app to add contacts.");
    }

    /**
     * Shares the item's contact details as text.
     */
    public void shareContact(OCVItem item) {
        if (item == null) return;
        // Blank values are dropped, so the shared text has no empty "Phone:" lines.
        String details = join(item.getTitle(), item.getJobTitle(),
                label("Phone", item.getPhone()), label("Phone", item.getSecondaryPhone()),
                label("Fax", item.getFaxNumber()), label("Email", item.getEmail()),
                label("Address", item.getAddress()), label("Website", item.getUrl()));
        mAct.share(item.getTitle(), details);
    }

    /**
     * Opens the calendar app's new-event form filled in from the item; an event without an end
     * gets one hour.
     */
    public void addCalendarEvent(CalendarItem item) {
        if (item == null) return;
        // A date object wins over the raw time field; the same rule applies to the end below.
        long begin = item.getStartDate() != null ? item.getStartDate().getTime() : item.getStartTime();
        long end = item.getEndDate() != null ? item.getEndDate().getTime() : item.getEndTime();
        // An end at or before the start becomes start + 3,600,000 ms (one hour).
        if (end <= begin) end = begin + 60 * 60 * 1000;
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        putIfPresent(intent, CalendarContract.Events.TITLE, item.getTitle());
        if (!mAct.isNullOrEmpty(item.getDescription())) {
            // The description is HTML, turned into plain text for the calendar.
            intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(item.getDescription()).toString().trim());
        }
        putIfPresent(intent, CalendarContract.Events.EVENT_LOCATION, item.getAddress());
        // Without a positive start, no times are sent and the user fills them in.
        if (begin > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        }
        start(intent, "There is no calendar app to add this event.");
    }

    /**
     * Lets the user take a photo or pick one from the gallery (ImagePickerView in a dialog); the
     * chosen image goes to the delegate.
     */
    public void askForImage(ReturnDelegate<OCVImage> delegate) {
        OCVDialog.createDialog(mAct, "Add an Image", new ImagePickerView(mAct, delegate));
    }

    /**
     * Shares the app's store page.
     */
    public void shareApp() {
        String name = mAct.getString(R.string.app_name);
        mAct.share(name, "Check out the " + name + " app: https://play.google.com/store/apps/details?id=" + mAct.getPackageName());
    }

    private void start(Intent intent, String whenMissing) {
        try {
            mAct.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            OCVLog.e("OCV - Transaction Error", intent.getAction() + ": " + e.getMessage());
            mAct.displayToast(whenMissing);
        }
    }

    private void putIfPresent(Intent intent, String name, String value) {
        // Values are trimmed; blank ones are not sent.
        if (!mAct.isNullOrEmpty(value)) intent.putExtra(name, value.trim());
    }

    private static String label(String label, String value) {
        return value == null || value.trim().isEmpty() ? null : label + ": " + value.trim();
    }

    private static String join(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String line : lines) {
            if (line == null || line.trim().isEmpty()) continue;
            if (b.length() > 0) b.append('\n');
            b.append(line.trim());
        }
        return b.toString();
    }

    //endregion
    //region ExtraLifecycleDelegate: the hand-offs above expect no results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    //endregion
}
