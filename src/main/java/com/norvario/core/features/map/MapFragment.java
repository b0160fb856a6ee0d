/*
 * Loads map markers on a background thread and shows them in a two-page pager, a map and a list,
 * linked to tabs. A "type" argument selects the sex-offender parser and its absence selects the
 * general map parser; either one fills the shared markers vector, sorts it by title and calls
 * bind. bind needs pager and tabs, which onViewInflated looks up before it calls build. Both page
 * fragments receive the same markers vector.
 */
package com.norvario.core.features.map;

import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.models.SexOffender;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.parsers.MapParser;
import com.norvario.core.parsers.SexOffenderParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class MapFragment extends OCVFragment {
    ViewPager pager;
    TabLayout tabs;
    /**
     * Cleared and refilled by whichever parser callback runs, then sorted and passed to both pages
     * in bind.
     */
    Vector<MapMarker> markers = new Vector<>();
    BaseFragment mapFrag = null;

    @Override
    public void setLayoutID() {
    	layoutID = R.layout.map_pager_frag;
    }    

    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so markers and the loaded result are
		// not lost on rotation.
		setRetainInstance(true);
	}
    
	@Override
	public void onViewInflated() {
		// Views are looked up and loading starts only on a fresh creation; with saved state this
		// method does nothing.
		if(savedInstanceState == null) {
			tabs = (TabLayout) findViewById(R.id.map_tabs);
			pager = (ViewPager) findViewById(R.id.map_pager);
			// The loading indicator is started before build so it shows while the thread fetches.
			mAct.startLoading();
			build();
		}
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	onSaveInstanceState(new Bundle());
    }
    
    @Override
    public void onClick(final View view) {}
    
    public void build() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Background priority keeps the parsing from competing with the UI thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// The "feed" argument is passed to either parser; only the presence of "type"
				// decides which parser runs.
				if(arguments.get("type") != null) {
					SexOffenderParser.parse(null, null, new ReturnDelegate<Vector<SexOffender>>() {
						public void receive(Vector<SexOffender> sexOffenders) {
							markers.clear();
							if(sexOffenders != null) {
								markers.addAll(sexOffenders);
								// Case-sensitive String.compareTo puts "Zeta" before "alpha",
								// because uppercase letters have lower code points. This order
								// keeps titles that share a first character together, which the
								// list page's section index builds on.
								Collections.sort(markers, new Comparator<MapMarker>() {
									public int compare(MapMarker marker1, MapMarker marker2) {
										return marker1.getTitle().compareTo(marker2.getTitle());
									}
								});
								bind();
							} else { error("No data. Please check back later"); }
						}
						public void error(String message) {
							// Pops this specific fragment, while the map branch's error calls
							// popBackStack with no argument.
							mAct.fragmentCoordinator.popBackStack(MapFragment.this);
							mAct.displayToast(message);
						}
					}, (String) arguments.get("feed"), (SexOffenderType) arguments.get("type")); 		
				} else {
					MapParser.parse(null, null, new ReturnDelegate<Vector<MapItem>>() {
						public void receive(Vector<MapItem> mapItems) {
							markers.clear();
							if(mapItems != null) {
								markers.addAll(mapItems);
								Collections.sort(markers, new Comparator<MapMarker>() {
									public int compare(MapMarker marker1, MapMarker marker2) {
										return marker1.getTitle().compareTo(marker2.getTitle());
									}
								});
								bind();
							} else { error("No items"); }
						}
						public void error(String message) {
							mAct.fragmentCoordinator.popBackStack();
							mAct.displayToast(message);
						}
					}, (String)arguments.get("feed"));
				}
			}
		});
        t.start();
    	// The thread is started first and then registered with the network coordinator.
    	mAct.networkCoordinator.addThread(t);
    }
    
    public void bind() {
		// The child fragment manager nests the page fragments under this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Parcelable saveState() {
                Bundle state = (Bundle) super.saveState();
                if (state != null) {
                    // Never maintain any states from the base class, just null it out
                    state.putParcelableArray("states", null);
                }
                return state;
            }
            
            @Override
            public Fragment getItem(int position) {
                switch(position) {
                case 0:
                    // The "sexOffender" flag is true exactly when a "type" argument was given, and
                    // "toolbar" falls back to false when absent.
                    return MapViewFragment.newInstance(mAct,
                		new OCVArgs(
                    		new SerialPair("items", markers),
                			new SerialPair("sexOffender", arguments.get("type") != null),
                			new SerialPair("toolbar", arguments.get("toolbar") != null ? (Serializable) arguments.get("toolbar") : false)
                		));
                case 1:
                    // No sexOffender flag here: MapListFragment infers it from the class of the
                    // first item.
                    return MapListFragment.newInstance(mAct,
                		new OCVArgs(
                			new SerialPair("items", markers),
                			new SerialPair("toolbar", arguments.get("toolbar") != null ? (Serializable) arguments.get("toolbar") : false)
                		));
                default:
                    return null;
                }
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem and getPageTitle, which return null for any
                // other position.
                return 2;
            }
            
            @Override
            public CharSequence getPageTitle(int position) {
                switch(position) {
                case 0:
                    return "Map";
                case 1:
                     return "List";
                default:
                    return null;
                }
            }
        });
        // Called after the adapter is set, so the tabs take "Map" and "List" from getPageTitle.
        tabs.setupWithViewPager(pager);
    }
    
    /**
	 * Instantiate and return a new Instance
	 */
	public static BaseFragment newInstance(final CoordinatorActivity activity, final OCVArgs args) {
		BaseFragment f = new MapFragment();
		f.setCoordinatorAct(activity);
		Bundle b = new Bundle();
		// The whole OCVArgs is stored under the single key "args".
		b.putSerializable("args", args);
		f.setArguments(b);		
		return f;
	}
}
