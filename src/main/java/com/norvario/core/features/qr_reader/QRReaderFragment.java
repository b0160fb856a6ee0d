/*
 * Hosts a camera barcode scanner and acts on the first decoded text. Scanning starts at once if
 * the camera permission request returns true. Otherwise it starts later from onPermissions, which
 * this fragment receives after registering itself as an extra lifecycle delegate. On a decode the
 * phone vibrates and the scanner stops. The fragment then pops itself and hands the text either to
 * the external link opener or to a new webview fragment, depending on the "subtypes" argument. The
 * delegate registration is removed in onDestroy.
 */
package com.norvario.core.features.qr_reader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.NonNull;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import de.evtevio.scanner.OnDecodedCallback;
import de.evtevio.scanner.ScannerView;

import java.util.ArrayList;

public class QRReaderFragment extends OCVFragment implements ExtraLifecycleDelegate{

    ScannerView scanner;

    @Override
    public void onViewInflated() {
        // May be null when no subtypes were passed; the decode handler checks for that before
        // calling contains.
        final ArrayList<String> subtypes = (ArrayList<String>) arguments.get("subtypes");
        // Without this registration, a permission granted later would never reach onPermissions,
        // and scanning would not start.
        mAct.addExtraLifecycleDelegate(this);
        scanner = findViewById(R.id.scanner);

        // When the request returns false, only a toast is shown here; scanning waits for a granted
        // result in onPermissions.
        if (!mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.CAMERA)) {
            mAct.displayToast("Please enable Camera permission to scan barcodes.");
        } else {
            scanner.startScanning();
        }

        // The callback is installed whether or not scanning has started, so a scan that starts
        // later still reports its decodes.
        scanner.setOnDecodedCallback(new OnDecodedCallback() {
            @Override
            public void onDecoded(@NonNull final String s) {
                // The vibrator service can be absent, so the null check lets the decode continue
                // without vibration.
                Vibrator v = (Vibrator)  mAct.getSystemService(Context.VIBRATOR_SERVICE);
                if(v != null) {
                    v.vibrate(100);
                }
                // Stopping the scanner and changing fragments touch views, so this work is posted
                // to the UI thread.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        scanner.stopScanning();
                        mAct.fragmentCoordinator.popBackStack();
                        // An "external" subtype sends the decoded text to openLink. Otherwise the
                        // text becomes the link of a webview, with both "ads" and "extend" set
                        // from this fragment's extend value.
                        if (subtypes != null && subtypes.contains("external")) {
                            mAct.transactionCoordinator.openLink(s);
                        } else {
                            mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(
                                    mAct,
                                    new OCVArgs(
                                            new SerialPair("title", "QR Result"),
                                            new SerialPair("link", s),
                                            new SerialPair("ads", extend),
                                            new SerialPair("extend", extend)
                                    )));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPermissions(int REQUEST_ID, String[] permissions, int[] results) {
        // Code for dealing with request for camera permission.
        if (REQUEST_ID ==  37
                && results.length > 0
                && results[0] == PackageManager.PERMISSION_GRANTED
            ) {
            // The null check covers a result that arrives before onViewInflated has looked up the
            // scanner.
            if (scanner != null) scanner.startScanning();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAct.removeDelegate(this);
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.qr_frag;
    }

    /**
     * The OCVArgs travel as one serializable under the bundle key "args".
     */
    public static QRReaderFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        QRReaderFragment fragment = new QRReaderFragment();
        fragment.setCoordinatorAct(mAct);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
