/*
 * Lets a user confirm a booth visit by scanning a barcode or by typing a PIN into a dialog, and
 * both are checked against the same "correctBarcode" argument. On a match it sets the public
 * correct flag and pops itself off the back stack, so the fragment that launched it can read the
 * flag from its popped listener. The camera permission is requested when the view inflates.
 * Scanning starts then, or later in onPermissions once the grant arrives, which is why the
 * fragment registers as an extra lifecycle delegate and unregisters in onDestroy.
 */
package com.norvario.core.features.conference_booth_tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVArgs;

import de.evtevio.scanner.OnDecodedCallback;
import de.evtevio.scanner.ScannerView;

public class BarcodeReaderFragment extends OCVFragment implements ExtraLifecycleDelegate {
    Button pinButton;
    ScannerView scanner;
    /**
     * Stays false until a scan or a PIN matches; launchers read it after this fragment has been
     * popped.
     */
    public boolean correct;

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.barcode_frag;
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onViewInflated() {
        // Registration lets onPermissions receive the camera permission result; onDestroy removes
        // it again.
        mAct.addExtraLifecycleDelegate(this);
        pinButton = findViewById(R.id.pin_booth_button);
        scanner = findViewById(R.id.barcode_scanner);
        // When this returns true the camera starts at once; otherwise scanning waits for a grant
        // delivered to onPermissions.
        if(mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.CAMERA)) {
            scanner.startScanning();
        } else {
            mAct.displayToast("Please enable Camera permission to scan barcodes.");
        }

        scanner.setOnDecodedCallback(new OnDecodedCallback() {
            @Override
            public void onDecoded(final String result) {
                // A short 100 ms vibration confirms each decode; it is skipped when no vibrator
                // service is returned.
                Vibrator v = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);

                if (v != null) {
                    v.vibrate(100);
                }
                // Scanner, toast and navigation calls are posted to the UI thread, whatever thread
                // delivered the decoded result.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scanner stops first so no second decode arrives while this one is
                        // handled; a wrong code restarts it.
                        scanner.stopScanning();
                        if (arguments.containsKey("correctBarcode")) {
                            if (arguments.get("correctBarcode").equals(result)) {
                                correct = true;
                                mAct.fragmentCoordinator.popBackStack();
                            } else {
                                mAct.displayToast("Incorrect Barcode");
                                scanner.startScanning();
                            }
                        }
                    }
                });
            }
        });

        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout dialogComponents = (LinearLayout) LayoutInflater.from(mAct).inflate(R.layout.conference_booth_pin_dialog,null);
                OCVDialog.createDialog(mAct, "Verify PIN", dialogComponents);
                EditText pinInput = dialogComponents.findViewById(R.id.pin_input_booth);
                Button submit = dialogComponents.findViewById(R.id.submit_pin_booth);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed PIN must equal the correctBarcode argument exactly, with no
                        // trimming or case folding.
                        if (pinInput.getText().toString().equals(arguments.get("correctBarcode"))) {
                            // Dismisses the PIN dialog, then marks success and pops, the same as a
                            // matching scan.
                            OCVDialog.dismiss();
                            mAct.displayToast("PIN Successfully Verified");
                            correct = true;
                            mAct.fragmentCoordinator.popBackStack();
                        } else {
                            mAct.displayToast("Incorrect PIN");
                        }
                    }
                });
            }
        });
    }

    public static BarcodeReaderFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BarcodeReaderFragment ret = new BarcodeReaderFragment();
        // The options are stored under the single "args" key, and the activity reference is set
        // directly on the instance.
        ret.setCoordinatorAct(act);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        ret.setArguments(arguments);
        return ret;
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionCoordinator.CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // scanner is null until onViewInflated has run, so a grant that arrives earlier
                // starts nothing.
                if (scanner != null) {
                    scanner.startScanning();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAct.removeDelegate(this);
    }
}
