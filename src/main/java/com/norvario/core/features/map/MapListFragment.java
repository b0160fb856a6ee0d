/*
 * Shows the markers passed as "items" in a RecyclerView of cards, with a fast scroller whose
 * section labels are the titles' first characters. onViewInflated reads the markers, builds the
 * section tables strings, indexes and positions, wires the scroller and indicator, and creates
 * MapAdapter. MapAdapter binds each card, opens a detail fragment on click and answers
 * SectionIndexer queries from those tables.
 */
package com.norvario.core.features.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.models.SexOffender;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MapListFragment extends OCVFragment {
	Vector<MapMarker> markers;

	/**
	 * Decided by the first item only, and it selects the row layout for the whole list.
	 */
	boolean isSexOffender = false;
	
	/**
	 * First characters seen so far; a change in its size marks the start of a new section.
	 */
	Set<String> strings = new HashSet<>();
	/**
	 * Distinct first characters in first-seen order; a section's number is its index here.
	 */
	ArrayList<String> indexes = new ArrayList<>();
	/**
	 * Key is the 1-based position of a section's first item and value is that section's number.
	 * For "Apple", "Avon", "Bay" it holds 1→0 and 3→1, with indexes [A, B].
	 */
	SparseIntArray positions = new SparseIntArray();
	
    @Override
    public void setLayoutID() {
    	layoutID = R.layout.map_list;
    }    
    
    @Override
    public void onClick(View view) {}
    
    /**
	 * Instantiate and return a new Instance
	 */
	public static BaseFragment newInstance(CoordinatorActivity activity, final OCVArgs args) {
		BaseFragment f = new MapListFragment();
		f.setCoordinatorAct(activity);
		Bundle b = new Bundle();
		b.putSerializable("args", args);
		f.setArguments(b);		
		return f;
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewInflated() {
		if(arguments != null) {
			markers = (Vector<MapMarker>) arguments.get("items");
			if(markers != null && markers.size() > 0 && markers.get(0) instanceof SexOffender) {
				isSexOffender = true;
			}
		}
		if(markers != null) {
			int x = 0;
			for(MapMarker m : markers) {
				x++;
				int length = strings.size();
				// An empty title throws StringIndexOutOfBoundsException from charAt(0).
				strings.add(m.getTitle().charAt(0) + "");
				if(strings.size() != length) {
					positions.put(x, length);
					indexes.add(m.getTitle().charAt(0) + "");
				}
			}
			RecyclerView mapListView = (RecyclerView) findViewById(R.id.map_list);
			VerticalRecyclerViewFastScroller scroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.map_fast_scroller);
			MapFastScrollerSectionIndicator indicator = (MapFastScrollerSectionIndicator) findViewById(R.id.map_fast_scroller_section_title_indicator);
			
			indicator.setIndicatorBackgroundColor(CoordinatorActivity.appColor);
			scroller.setRecyclerView(mapListView);
			scroller.setSectionIndicator(indicator);
		    // Lets the scroller's thumb follow list scrolling.
		    mapListView.setOnScrollListener(scroller.getOnScrollListener());
			mapListView.setLayoutManager(new LinearLayoutManager(mAct));
	    	// The adapter gets the RecyclerView in its constructor, and no reference to it is kept
	    	// here.
	    	new MapAdapter(mAct, mapListView, markers,
	    		isSexOffender ? R.layout.sex_offender_list_item : R.layout.map_list_item_2
	    	);
		}
	}
	
	
	/**
	 * onBind treats a null image as a layout without a picture.
	 */
	private class MapListViewHolder extends BaseViewHolder {
		TextView title;
		TextView description;
		ImageView image;
		View color;
		View divider;
		
		MapListViewHolder(View parent) {
			super(parent);
		}

		@Override
		public void bindViews() {
			title = (TextView) findViewById(R.id.map_list_item_title);
			description = (TextView) findViewById(R.id.map_list_item_description);
			image = (ImageView) findViewById(R.id.map_list_item_image);
			color = (View) findViewById(R.id.map_list_item_color);
			divider = (View) findViewById(R.id.map_list_divider);
		}		
	}
	
	private class MapAdapter extends BaseAdapter<MapListViewHolder, MapMarker>
		implements SectionIndexer
	{
		MapAdapter(Context mAct, RecyclerView rv, Vector<MapMarker> items, int layout) {
			super(mAct, rv, items, layout);
		}

		@Override
		protected MapListViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
			return new MapListViewHolder(getView(parent));
		}

		@Override
        public void onBind(MapListViewHolder holder, final MapMarker item, int position) {
			// Even positions get milkywhite and odd positions get white, so rows alternate.
			if(position%2 == 0) {
				((CardView)holder.itemView).setCardBackgroundColor(getResources().getColor(R.color.milkywhite));
			} else {
				((CardView)holder.itemView).setCardBackgroundColor(Color.WHITE);
			}
        	holder.title.setText(item.getTitle());
        	// The snippet is HTML and is rendered through Html.fromHtml.
        	holder.description.setText(Html.fromHtml(item.getPrettyPrintSnippet()));
        	if(holder.image != null) {
        		if(!item.getImageUrls().isEmpty()) {
        			holder.itemView.findViewById(R.id.sex_offender_image_mask).setVisibility(View.VISIBLE);
    	            Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);
        		} else {
        			// Clearing the Glide target stops a recycled holder from keeping the previous
        			// item's image.
        			holder.itemView.findViewById(R.id.sex_offender_image_mask).setVisibility(View.GONE);
        			Glide.with(mAct).clear(holder.image);
        		}
        	}
    		// Only MapItems with a colour tint the strip; other items leave its background as it
    		// is.
    		if( item instanceof MapItem && item.getColor() != null) {
    			holder.color.getBackground().setColorFilter(((MapItem)item).getColorHex(), PorterDuff.Mode.SRC_ATOP);
			}
    		holder.itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// "ads" and "extend" both receive the adapter's extend value.
					mAct.fragmentCoordinator.newFragment(MapDetailViewFragment.newInstance(mAct, new OCVArgs(
						new SerialPair("title", header),
						new SerialPair("item", item),
						new SerialPair("ads", extend),
						new SerialPair("extend", extend),
						new SerialPair("toolbar", usesToolbar)
						))
					); 
				}
			});
        }

		public String[] getSections() {
			// Sections follow indexes (first-seen order), as getSectionForPosition does.
			String[] sects = new String[indexes.size()];
			int i = 0;
			for(Iterator<String> it = indexes.iterator(); it.hasNext(); i++) {
				sects[i] = it.next();
			}
			return sects;
		}

		public int getPositionForSection(int index) {
			// SparseIntArray.get returns 0 when the key is absent.
			return positions.get(index);
		}

		public int getSectionForPosition(int index) {
			// An index past the end is clamped to the last item.
			index = index >= items.size() ? items.size() - 1 : index;
			// An empty list gives -1. Otherwise the item's first character is looked up in
			// indexes; with [A, B], "Bay" gives 1.
			return items.size() == 0 ? -1 : indexes.indexOf(items.get(index).getTitle().charAt(0) + "");
		}

	}
}
