/*
 * Shows a web page in an embedded WebView, with a toolbar menu to open the page in an external
 * browser or share it. The page address comes from the "link" argument. Without it, the fragment
 * shows a toast and pops itself off the back stack. Links clicked inside the page stay in the same
 * WebView. Sharing uses the WebView's current URL, while the external browser always gets the link
 * the fragment was opened with.
 */
package com.norvario.core.features.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class WebviewFragment extends OCVFragment {

    private WebView webView;
    private String link;

    /**
     * Wraps the OCVArgs in a Bundle under "args" and attaches the coordinating activity before the
     * fragment is added.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs object){
        BaseFragment baseFragment = new WebviewFragment();
        baseFragment.setCoordinatorAct(mAct);
        Bundle args = new Bundle();
        args.putSerializable("args", object);
        baseFragment.setArguments(args);

        return baseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag, onCreateOptionsMenu is never called and the browser and share items
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewInflated() {
        webView = (WebView) findViewById(R.id.webview);

        if(arguments.containsKey("link")){
            link = (String) arguments.get("link");
        }else{
            mAct.displayToast("No link provided. Try again later.");
            // Execution continues after the pop. link stays null here, so the loadUrl guard at the
            // end skips loading.
            mAct.fragmentCoordinator.popBackStack(this);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (!mAct.isNullOrEmpty(link)) {
            webView.loadUrl(link);
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.webview_frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            TypedValue typedValue = new TypedValue();
            // Reads the theme's foregroundColor so the menu icons are tinted to match the current
            // theme.
            mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
            int color = typedValue.data;

            MaterialMenuInflater.with(getContext())
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_webview, menu);

            MenuItem.OnMenuItemClickListener miClick = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.menu_webview_open_browser) {
                        openExternal();
                    } else if (itemId == R.id.menu_webview_share) {
                        // Shares the page currently shown, which may differ from link after
                        // in-page navigation. If the WebView has no URL yet, it shows a toast.
                        if(!mAct.isNullOrEmpty(webView.getUrl()))
                            mAct.share(webView.getUrl());
                        else
                            mAct.displayToast("Nothing to share");
                    }
                    // Returning false lets the item click carry on to the normal menu handling.
                    return false;
                }
            };

            menu.findItem(R.id.menu_webview_open_browser).setOnMenuItemClickListener(miClick);
            menu.findItem(R.id.menu_webview_share).setOnMenuItemClickListener(miClick);
        }catch (Exception e){
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Uses the original link, not the current page. Nothing happens when no link was provided.
     */
    public void openExternal(){
        if (!mAct.isNullOrEmpty(link)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
