/*
 * Downloads the PDF named by the "link" argument and shows it in a horizontally swiping PDFView
 * with a page counter. onViewInflated passes NetworkCoordinator.runAsync two delegates: the first
 * opens the connection inside NetworkCoordinator.retry and stores the stream, and the second
 * builds the viewer from that stream.
 */
package com.norvario.core.features.pdfviewer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ThrowableDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PDFViewerFragment extends OCVFragment {
    @Override
    public void onViewInflated() {
        PDFView pdfView = (PDFView) findViewById(R.id.pdf_view);
        String link = (String) arguments.get("link");

        // A one-element array lets the anonymous delegates assign the stream, since they can only
        // capture effectively final locals.
        InputStream[] inputStream = new InputStream[1];
        TextView pageText = (TextView) findViewById(R.id.pdf_page);

        NetworkCoordinator.getInstance().runAsync(null, new Delegate() {
            @Override
            public void execute() {
                int attempts = NetworkCoordinator.retry(new ThrowableDelegate() {
                    @Override
                    public void execute() throws Exception {
                        URL url = new URL(link);

                        URLConnection urlConnection = url.openConnection();

                        // Follows one Location redirect by opening a new connection to the given
                        // URL.
                        String redir = urlConnection.getHeaderField("Location");
                        if(redir != null)
                            urlConnection = new URL(redir).openConnection();

                        inputStream[0] = urlConnection.getInputStream();

                        // Throwing on a null stream turns it into a failure that retry() can see.
                        if(inputStream[0] == null)
                            throw new Exception();
                    }
                });
                // retry() returns the attempt count, which is only used in this log message.
                if(inputStream[0] == null)
                    OCVLog.e("OCV - Network Error", "Connection failed after " + attempts + " retries");
            }
        },

        new Delegate() {
            @Override
            public void execute() {
                pdfView.fromStream(inputStream[0]).swipeHorizontal(true).enableDoubletap(true)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {
                                // Pages are zero-based, so page 0 of 12 is shown as "1 / 12".
                                pageText.setText((page + 1) + " / " + pageCount);
                            }
                        }).enableAntialiasing(true)
                        .autoSpacing(true)
                        .pageFitPolicy(FitPolicy.BOTH)
                        .pageSnap(true)
                        .pageFling(true).load();
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.pdf_viewer;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stores the OCVArgs in the bundle under "args" and attaches the coordinator activity before
     * returning the fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new PDFViewerFragment();
        fragment.setCoordinatorAct(mAct);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
