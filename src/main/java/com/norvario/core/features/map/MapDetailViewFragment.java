/*
 * Shows the details of one map marker read from the fragment arguments: its title, address, an
 * HTML snippet, a contact list for MapItem markers, a swipeable image pager and a hybrid Google
 * map. onViewInflated fills every view and ends by calling onCreate on the MapView. onResume then
 * forwards to the MapView and requests the GoogleMap, and the callback onMapReady draws the
 * marker. The marker field is shared by onMapReady, the click handlers and the image pager, so
 * onViewInflated must set it before any of them runs.
 */
package com.norvario.core.features.map;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.models.SexOffender;
import com.norvario.core.utility.OCVArgs;

import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class MapDetailViewFragment extends OCVFragment implements OnMapReadyCallback {

    /**
     * MapView from the layout; every lifecycle override checks it for null before forwarding to
     * it.
     */
    private MapView map;
    /**
     * Set only by onMapReady and reset to null in onPause; onStart and onStop forward to the
     * MapView only while it is set.
     */
    private GoogleMap gMap;
    private MapMarker marker;

    /**
     * Stores args under the "args" key as a Serializable and sets the coordinator activity on the
     * new fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        Bundle b = new Bundle();
        b.putSerializable("args", args);
        BaseFragment f = new MapDetailViewFragment();
        f.setCoordinatorAct(act);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.onResume();
            // Re-requests the map on every resume, which redraws the marker and animates the camera
            // again each time.
            map.getMapAsync(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (map != null && gMap != null) {
            map.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (map != null && gMap != null) {
            map.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map != null) {
            map.onPause();
            gMap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.onDestroy();
        }
    }

    /**
     * Runs each time the getMapAsync call from onResume delivers the map. clear() removes the
     * marker drawn on the previous resume, so only one marker is shown; the camera then animates
     * to the marker at zoom level 16.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        gMap.clear();
        gMap.addMarker(new MarkerOptions().position(marker.getPosition()).title(marker.getTitle()));
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
    }

    @Override
    public void onViewInflated() {
        //Set map view
        map = (MapView) findViewById(R.id.map_detail_map);

        //Get marker from arguments
        marker = (MapMarker) arguments.get("item");

        //Set fields
        TextView title = (TextView) findViewById(R.id.map_detail_title);
        TextView address = (TextView) findViewById(R.id.map_detail_address);
        // Set only for SexOffender markers; later it makes the fields card fill its parent.
        boolean isOffender = false;

        // Both branches show the address when it is neither null nor empty and hide the address
        // view otherwise; a marker of neither type leaves the address view as the layout defines
        // it.
        if (marker instanceof SexOffender) {
            isOffender = true;
            if (!mAct.isNullOrEmpty(((SexOffender) marker).getAddress())) {
                address.setText(((SexOffender) marker).getAddress());
            } else {
                address.setVisibility(View.GONE);
            }
        }
        if (marker instanceof MapItem) {
            if (!mAct.isNullOrEmpty(((MapItem) marker).getAddress())) {
                address.setText(((MapItem) marker).getAddress());
            } else {
                address.setVisibility(View.GONE);
            }
        }

        //Update background
        mAct.updateBGToAppColor(title);

        //Add address link
        final CardView addressLink = (CardView) findViewById(R.id.map_detail_address_link);
        // Wraps the address card in a DetailViewHolder only to reach its detail text view, which
        // uses the same calendar_detail id as the list rows, and reads that field right after
        // construction.
        TextView link = new DetailViewHolder(addressLink).detail;
        link.setText(((MapItem) marker).getAddress());
        link.setTextColor(Color.BLACK);
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Tapping the card asks the transaction coordinator for directions to the address text,
        // the same action as an address row in the list.
        addressLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.getDirections(((MapItem) marker).getAddress());
            }
        });

        //Set HTML text fields
        CardView fields = (CardView) findViewById(R.id.map_detail_fields);
        title.setText(marker.getTitle());
        TextView snippet = new TextView(mAct);
        snippet.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // getPrettyPrintSnippet is parsed as HTML so its markup renders as styled text; the
        // padding is 20 raw pixels on each side, not density scaled.
        snippet.setText(Html.fromHtml(marker.getPrettyPrintSnippet()));
        snippet.setTextColor(Color.BLACK);
        snippet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        snippet.setPadding(20, 20, 20, 20);
        // The snippet TextView is created in code, so it is appended after any children the fields
        // card already has in its layout.
        fields.addView(snippet);

        //If sex offender
        if (isOffender) {
            //Set match parent on fields
            fields.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        //If map item
        if (marker instanceof MapItem) {
            RecyclerView rv = (RecyclerView) findViewById(R.id.map_detail_list);
            rv.setLayoutManager(new LinearLayoutManager(mAct));

            //Populate a list of details
            Vector<Object> details = new Vector<Object>();
            // Rows follow the order of these calls: all email entries, then links, then phones.
            details.addAll(((MapItem) marker).getEmailList());
            details.addAll(((MapItem) marker).getLinks());
            details.addAll(((MapItem) marker).getPhoneList());

            // Items are plain Objects, so onBind picks the label, icon, title and click action by
            // runtime type; an item of any other type gets no text, icon or listener set.
            new BaseAdapter<DetailViewHolder, Object>(mAct, rv, details, R.layout.map_detail_item) {
                @Override
                protected DetailViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                    return new DetailViewHolder(getView(parent));
                }

                @Override
                public void onBind(DetailViewHolder holder, final Object item, int position) {
                    final TextView detail = holder.detail;
                    final MaterialIconView icon = holder.icon;
                    final TextView title = holder.title;

                    //Check item type
                    if (item instanceof MapItem.PhoneEntry) {
                        // The label is the entry's name when it is non-empty, otherwise the type
                        // word, followed by " : " and the value. Example: name "" and number
                        // "5551234" give "Phone : 5551234"; name "Front desk" gives "Front desk :
                        // 5551234".
                        detail.setText(new StringBuilder().append((!mAct.isNullOrEmpty(((MapItem.PhoneEntry) item).name)) ? ((MapItem.PhoneEntry) item).name : "Phone").append(" : ").append(((MapItem.PhoneEntry) item).number).toString());
                        icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE);
                        title.setText("Phone");

                        //Set on click
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row calls the stored number through the transaction
                                // coordinator.
                                mAct.transactionCoordinator.call(((MapItem.PhoneEntry) item).number);
                            }
                        });
                    } else if (item instanceof MapItem.EmailEntry) {
                        // Uses the same label rule as phones, with "Email" as the fallback word.
                        detail.setText(new StringBuilder().append((!mAct.isNullOrEmpty(((MapItem.EmailEntry) item).name)) ? ((MapItem.EmailEntry) item).name : "Email").append(" : ").append(((MapItem.EmailEntry) item).email).toString());
                        icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL);
                        title.setText("Email");

                        //Set on click
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.email(((MapItem.EmailEntry) item).email);
                            }
                        });
                    } else if (item instanceof MapItem.LinkEntry) {
                        // Links show their name as the label, falling back to "Link" only when
                        // it is null or empty.
                        detail.setText(new StringBuilder().append((!mAct.isNullOrEmpty(((MapItem.LinkEntry) item).name)) ? ((MapItem.LinkEntry) item).name : "Link").append(" : ").append(((MapItem.LinkEntry) item).link).toString());
                        icon.setIcon(MaterialDrawableBuilder.IconValue.LINK);
                        title.setText("Link");

                        //Set on click
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.openLink(((MapItem.LinkEntry) item).link);
                            }
                        });
                    } else if (item instanceof String) { //Is address
                        // A String row is treated as an address: it gets a fixed "Address : "
                        // prefix and the directions icon, and the title view is not set in this
                        // branch.
                        detail.setText(new StringBuilder().append("Address : ").append(item).toString());
                        icon.setIcon(MaterialDrawableBuilder.IconValue.DIRECTIONS);

                        //Set on click
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.getDirections((String) item);
                            }
                        });
                    }
                }
            };
        }

        //Set up images ViewPager
        if(marker.getImageUrls().size() <= 1)
            findViewById(R.id.map_swipe_for_more).setVisibility(View.GONE);
        ((ViewPager) findViewById(R.id.map_detail_images)).setAdapter(new PagerAdapter() {
            // Creates one ImageView per page and starts a Glide load of the URL at this position
            // into it. It returns the view itself as the page key, which isViewFromObject compares
            // and destroyItem removes.
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView image = new ImageView(container.getContext());
                image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // FIT_START keeps the image's aspect ratio and aligns it to the start of the view.
                image.setScaleType(ImageView.ScaleType.FIT_START);

                //Load full image
                Glide.with(image).load(marker.getImageUrls().get(position)).into(image);

                //Set on click
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a page opens a dialog showing the same image URL.
                        OCVDialog.createImageDialog(mAct, marker.getImageUrls().get(position));
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public int getCount() {
                // The page count is read from the marker on each call; the swipe hint was hidden
                // above when this is zero or one.
                return marker.getImageUrls().size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }
        });

        //OnCreate on map
        if(map != null) {
            // MapView needs onCreate before its onResume; passing null means no saved map state is
            // restored.
            map.onCreate(null);
        }
    }

    /**
     * Holder shared by the detail rows and the address card; all three views are looked up within
     * the holder's own itemView.
     */
    class DetailViewHolder extends BaseViewHolder {

        TextView detail;
        TextView title;
        MaterialIconView icon;

        DetailViewHolder(View v) {
            super(v);
        }

        @Override
        public void bindViews() {
            icon = itemView.findViewById(R.id.calendar_detail_icon);
            detail = itemView.findViewById(R.id.calendar_detail);
            // map_detail_title is searched only inside this holder's view, so it does not clash
            // with the fragment's title view that has the same id.
            title = itemView.findViewById(R.id.map_detail_title);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayoutID() {
        // Every id looked up in onViewInflated must exist in this map_detail layout.
        layoutID = R.layout.map_detail;
    }
}
