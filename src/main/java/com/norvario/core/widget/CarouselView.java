/*
 * Shows a list of image items in a horizontal carousel built on a RecyclerView, with a
 * CarouselLayoutManager that zooms items near the centre and snaps the nearest one to the middle.
 * The items array is shared by the outer view and the inner adapter. setList replaces the array
 * and notifies the adapter, which reads the array again on every bind and count. Tapping an item
 * runs its delegate if it has one, or otherwise opens a dialog for its imageUrl. resize switches
 * between showing 3 and 7 items at a time.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.CarouselItem;

import java.util.List;

public class CarouselView extends BaseView {
    Context context;
    RecyclerView recyclerView;
    CarouselLayoutManager cLManager;
    /**
     * Starts true to match the 3 visible items set in inflate, so the first resize call expands
     * the carousel.
     */
    private boolean minimized = true;
    /**
     * Null until setList is called; getItemCount turns null into 0, so an empty carousel binds
     * nothing.
     */
    CarouselItem[] items;
    /**
     * Applied during binding, so a later setScale affects only rows bound after the call; rows
     * already on screen keep their old scale until they are rebound.
     */
    private ImageView.ScaleType imageAspect = ImageView.ScaleType.FIT_CENTER;

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the given array itself, not a copy. recyclerView is assigned only in inflate, so
     * inflate must have run before this call.
     */
    public void setList(CarouselItem... items) {
        this.items = items;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setScale(ImageView.ScaleType imageAspect) {
        this.imageAspect = imageAspect;
    }

    public void setList(List<CarouselItem> list) {
         // Copies the list into a new array, so later adds or removes on the caller's list do not
         // reach the carousel until setList is called again.
         items = new CarouselItem[list.size()];
         for (int i = 0; i < list.size(); i++) {
             items[i] = list.get(i);
         }
         recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.carousel_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.carousel_list);
        CarouselAdapter adapter = new CarouselAdapter();
        recyclerView.setAdapter(adapter);
        cLManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        // Scales each item by its distance from the centre, which gives the zoom effect.
        cLManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        cLManager.setMaxVisibleItems(3);
        recyclerView.setLayoutManager(cLManager);
        // When scrolling stops, this scrolls the nearest item into the centre position.
        recyclerView.addOnScrollListener(new CenterScrollListener());
        // Tells RecyclerView that changes to the content do not change its own size, so data
        // changes need no relayout of the list view itself.
        recyclerView.setHasFixedSize(true);
    }
    // Toggles between the compact (3) and expanded (7) number of visible items
    public void resize() {
        minimized = !minimized;
        // Example: the first call flips minimized from true to false and shows 7 items; the next
        // call goes back to 3.
        cLManager.setMaxVisibleItems(minimized ? 3 : 7);
    }
    class CarouselAdapter extends RecyclerView.Adapter<CarouselHolder> {

        @Override
        public CarouselHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CarouselHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final CarouselHolder holder, int position) {
            // Both listeners read holder.getAdapterPosition() when the tap happens, not when
            // binding, so they use the item at the holder's current position.
            if (items[holder.getAdapterPosition()].delegate != null) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        items[holder.getAdapterPosition()].delegate.execute();
                    }
                });
            } else {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OCVDialog.createImageDialog(mAct, items[holder.getAdapterPosition()].imageUrl);
                    }
                });
                // Only items without a delegate get an id equal to their adapter position.
                holder.image.setId(holder.getAdapterPosition());
            }
            holder.image.setScaleType(imageAspect);
            // When imageUrl is non-null and not empty, Glide loads the item's thumbnail field into
            // the view; otherwise the item's local drawable is shown. For example, an item with
            // imageUrl "" shows its image drawable.
            if (items[holder.getAdapterPosition()].imageUrl != null && !items[holder.getAdapterPosition()].imageUrl.equals("")) {
                Glide.with(mAct).load(items[holder.getAdapterPosition()].thumbnail).into(holder.image);
            } else {
                holder.image.setImageDrawable(items[holder.getAdapterPosition()].image);
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.length : 0;
        }
    }

    /**
     * Caches the carousel_item ImageView so binding can skip the lookup.
     */
    private class CarouselHolder extends RecyclerView.ViewHolder {

        public CarouselHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.carousel_item);
        }

        ImageView image;

    }
}
