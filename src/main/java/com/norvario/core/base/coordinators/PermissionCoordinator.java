package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.ExtraLifecycleDelegate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Asks for Android permissions by the app's own codes, which double as the request codes that
 * come back in onPermissions:
 * 37 camera, 38 read contacts, 39 write contacts, 41 fine location, 42 coarse location,
 * 46 phone calls, 59 read storage (images on Android 13+), 60 write storage (needs no permission
 * from Android 10 on, so it counts as granted there).
 */
public class PermissionCoordinator extends Coordinator implements ExtraLifecycleDelegate {
    public static final int CAMERA = 37;
    public static final int READ_CONTACTS = 38;
    public static final int WRITE_CONTACTS = 39;
    public static final int FINE_LOCATION = 41;
    public static final int COARSE_LOCATION = 42;
    public static final int CALL_PHONE = 46;
    public static final int READ_STORAGE = 59;
    public static final int WRITE_STORAGE = 60;

    /**
     * Codes already asked for without force in this session; they are not asked again until the
     * activity is recreated, so screens that check on every resume do not nag.
     */
    private final Set<Integer> asked = new HashSet<>();
    /**
     * Android handles one permission request at a time, so requests made while one is showing
     * wait here and are asked in turn.
     */
    private boolean requestShowing = false;
    /**
     * Each entry is a request code and the permission names to ask for, in order of asking.
     */
    private final ArrayDeque<Pair<Integer, String[]>> waiting = new ArrayDeque<>();

    public PermissionCoordinator(CoordinatorActivity act) {
        super(act);
    }

    /**
     * @return true if fine or coarse location is granted; otherwise asks for both (once per
     * session) under code 41 and returns false. A later grant starts location updates.
     */
    public boolean requestLocationPermissions() {
        // Either location permission is enough.
        if (isGranted(FINE_LOCATION) || isGranted(COARSE_LOCATION)) return true;
        // Only FINE_LOCATION is checked. Both codes are marked, so
        // requestPermission(COARSE_LOCATION) won't ask again this session.
        if (!asked.contains(FINE_LOCATION)) {
            asked.add(FINE_LOCATION);
            asked.add(COARSE_LOCATION);
            ask(FINE_LOCATION, FINE_LOCATION, COARSE_LOCATION);
        }
        return false;
    }

    /**
     * @return true if the permission is granted; otherwise asks for it, once per session, and
     * returns false
     */
    public boolean requestPermission(int code) {
        if (isGranted(code)) return true;
        if (!asked.contains(code)) {
            asked.add(code);
            ask(code, code);
        }
        return false;
    }

    /**
     * @return true if the permission is granted; otherwise asks for it again, even if it was
     * asked for before, and returns false
     */
    public boolean requestPermissionWithForce(int code) {
        if (isGranted(code)) return true;
        // Marked too, so later calls without force don't ask again.
        asked.add(code);
        ask(code, code);
        return false;
    }

    /**
     * @return true if all the permissions are granted; otherwise asks for the missing ones in one
     * request (under the first missing code) and returns false
     */
    public boolean requestPermissions(int... codes) {
        ArrayList<Integer> missing = new ArrayList<>();
        for (int code : codes) {
            // Duplicates are dropped. For (37, 41, 37) with nothing granted, camera and fine
            // location are asked once each. This method asks on every call; it records asked but
            // does not check it.
            if (!isGranted(code) && !missing.contains(code)) missing.add(code);
        }
        if (missing.isEmpty()) return true;
        int[] ask = new int[missing.size()];
        for (int i = 0; i < ask.length; i++) {
            ask[i] = missing.get(i);
            asked.add(ask[i]);
        }
        // onPermissions sees only ask[0]. For (37, 41), a location grant does not start location
        // updates.
        ask(ask[0], ask);
        return false;
    }

    private boolean isGranted(int code) {
        String permission = permissionFor(code);
        // A code with no permission behind it (unknown, or write storage from Android 10 on)
        // counts as granted.
        if (permission == null) return true;
        return ContextCompat.checkSelfPermission(mAct, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void ask(int requestCode, int... codes) {
        Set<String> permissions = new LinkedHashSet<>();
        for (int code : codes) {
            String permission = permissionFor(code);
            if (permission != null && !isGranted(code)) permissions.add(permission);
        }
        // Nothing is asked, so onPermissions is not called for this request.
        if (permissions.isEmpty()) return;
        waiting.add(new Pair<>(requestCode, permissions.toArray(new String[0])));
        // Otherwise it waits until onPermissions moves the queue on.
        if (!requestShowing) askNext();
    }

    private void askNext() {
        while (!waiting.isEmpty()) {
            Pair<Integer, String[]> next = waiting.poll();
            // Checked again, because a request earlier in the queue may have granted these
            // already. A fully granted entry is skipped without any callback.
            ArrayList<String> stillMissing = new ArrayList<>();
            for (String permission : next.second) {
                if (ContextCompat.checkSelfPermission(mAct, permission) != PackageManager.PERMISSION_GRANTED) stillMissing.add(permission);
            }
            if (stillMissing.isEmpty()) continue;
            requestShowing = true;
            ActivityCompat.requestPermissions(mAct, stillMissing.toArray(new String[0]), next.first);
            return;
        }
        // Reached only once the queue is empty.
        requestShowing = false;
    }

    /**
     * The Android permission behind a code; null when none is needed on this device or the code
     * is unknown.
     */
    private static String permissionFor(int code) {
        switch (code) {
            case CAMERA: return Manifest.permission.CAMERA;
            case READ_CONTACTS: return Manifest.permission.READ_CONTACTS;
            case WRITE_CONTACTS: return Manifest.permission.WRITE_CONTACTS;
            case FINE_LOCATION: return Manifest.permission.ACCESS_FINE_LOCATION;
            case COARSE_LOCATION: return Manifest.permission.ACCESS_COARSE_LOCATION;
            case CALL_PHONE: return Manifest.permission.CALL_PHONE;
            case READ_STORAGE:
                return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            case WRITE_STORAGE:
                return Build.VERSION.SDK_INT >= 29 ? null : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                OCVLog.e("OCV - Permissions", "Unknown permission code " + code);
                return null;
        }
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared and moved on first, so the next waiting request is shown whatever this result
        // was for.
        requestShowing = false;
        askNext();
        if (requestCode == FINE_LOCATION || requestCode == COARSE_LOCATION) {
            // grantResults is empty when the request was interrupted, so no location update starts
            // then.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // Location was asked for by a screen that is waiting on it.
                    if (mAct.locationCoordinator != null) mAct.locationCoordinator.getLocation();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
