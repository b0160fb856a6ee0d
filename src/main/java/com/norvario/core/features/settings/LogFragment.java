/*
 * Shows a screen whose one text view holds the string OCVLog.getLastSessionLog returns for the
 * host activity, filled in once the layout is inflated.
 */
package com.norvario.core.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.OCVArgs;

public class LogFragment extends OCVFragment {

    @Override
    public void onViewInflated() {
        final TextView log = findViewById(R.id.log);
        log.setText(OCVLog.getLastSessionLog(mAct));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.log_frag;
        header = "Last Session Log";
    }

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new LogFragment();
        // The activity is set on the fragment object itself rather than put in the bundle.
        fragment.setCoordinatorAct(mAct);
        final Bundle bundle = new Bundle();
        // The arguments go in the bundle under the key "args"; nothing in this class reads them
        // back.
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
