/*
 * Hosts the app's tab bar. On inflation it reads the tab keys from the app manifest, creates one
 * fragment, icon and title for each tab, and puts a new ManifestFragment in the "manifestMenu"
 * slot as the Home tab. build and afterBuild are overridden to do nothing, so the inherited
 * onResume does no layout work here but still calls launchPopup. The loading state started in
 * onViewInflated is released in this code only by the afterBuild of a plain ManifestFragment, such
 * as the one on the Home tab.
 */
package com.norvario.core.manifest;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.pager.TabBarLayout;
import com.norvario.core.manifest.models.TabBar;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.utility.OCVArgs;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ManifestTabFragment extends ManifestFragment {

    /**
     * Empty, so the inherited onResume's build call has no effect for this fragment.
     */
    @Override
    public void build() {
    }

    @Override
    public void afterBuild() {

    }

    TabBarLayout tabBarLayout;
    public TabBarLayout getTabBarLayout() {
        return tabBarLayout;
    }
    public void setTabBarLayout(TabBarLayout tabBarLayout) {
        this.tabBarLayout = tabBarLayout;
    }

    public ManifestTabFragment(){
        super();
        usesToolbar = false;
        // Retain-instance is requested here and again in onViewInflated.
        this.setRetainInstance(true);
    }

    @Override
    public void onViewInflated(){
        super.onViewInflated();

        this.setRetainInstance(true);

        mAct.startLoading();
        mAct.blockLoadingChanges();

        TabBar menuTabBar = builder.appManifest.getTabBar();
        tabBarLayout = (TabBarLayout) findViewById(R.id.tab_bar_layout);
        Map<String, FeatureObject> features = new HashMap<>();
        Vector<BaseFragment> frags = new Vector<>();
        Vector<String> menuTabs = menuTabBar.getTabs();
        // Holds icon and title pairs in tab order, matching frags slot for slot.
        Vector tabIconsAndTitles = new Vector<>();

        ManifestResourceRunner resourceRunner = ManifestResourceRunner.getInstance(mAct);
        int mainMenuPosition = menuTabs.indexOf("manifestMenu");

        // Fills both vectors with nulls so set(index) works at every tab position; a new Vector
        // has no slots.
        for(int i=0;i<menuTabs.size();i++){
            frags.add(null);
            tabIconsAndTitles.add(null);
        }
        for(String tab : menuTabs){
            features.put(tab, (FeatureObject) builder.appManifest.getFeatures().get(tab));
        }
        // Every tab except "manifestMenu" gets its fragment and icon from its feature. Example:
        // tabs news, manifestMenu, events fill slots 0 and 2 here and slot 1 below. Slots come
        // from indexOf, so duplicate keys all write the first matching slot.
        for(String tab : menuTabs){
            if(menuTabs.indexOf(tab)!=mainMenuPosition) {
                frags.set(menuTabs.indexOf(tab),
                        ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(features.get(tab), builder.appManifest, false)
                );
                tabIconsAndTitles.set(menuTabs.indexOf(tab), new Pair<>(
                        resourceRunner.getMenuIcon(features.get(tab).getImage()),
                        features.get(tab).getTitle()
                ));
            }
        }

        // The Home tab receives only an "adFeed" argument, which ManifestFragment's onCreateView
        // reads when deciding whether to show ads.
        frags.set(mainMenuPosition, ManifestFragment.newInstance(mAct, new OCVArgs("adFeed", builder.appManifest.getAdFeed())));
        tabIconsAndTitles.set(mainMenuPosition, new Pair<>(resourceRunner.getMenuIcon("home"), "Home"));
        tabBarLayout.setFragments(frags, tabIconsAndTitles, menuTabBar.getBackgroundHex(), menuTabBar.getSelectedButtonHex(), menuTabBar.getUnselectedButtonHex());
        // Swiping is turned off, so tabs change only through the bar.
        tabBarLayout.pager.setSwipeable(false);
        // usesToolbar is false for this fragment, so the activity's toolbar is hidden.
        mAct.findViewById(R.id.toolbar_root).setVisibility(usesToolbar?View.VISIBLE:View.GONE);
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.tab_main_menu;
    }

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new ManifestTabFragment();
        frag.setCoordinatorAct(act);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);

        frag.setArguments(bundle);
        return frag;
    }

}
