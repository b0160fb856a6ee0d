/*
 * A bottom sheet that inflates a fixed root layout and passes it to a caller-supplied listener to
 * fill in before the sheet shows it.
 */
package com.norvario.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvario.core.R;
import com.norvario.core.transactions.ValueDelegate;

public class BottomSheet extends BottomSheetDialogFragment {

    private ValueDelegate<View> onBuildListener;

    @Override public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_root, container, false);
        // setOnBuildListener must be called before the view is created, because the listener is
        // used here without a null check.
        onBuildListener.execute(view);
        return view;

    }

    public void setOnBuildListener(ValueDelegate<View> onBuildListener) {
        this.onBuildListener = onBuildListener;
    }


}
