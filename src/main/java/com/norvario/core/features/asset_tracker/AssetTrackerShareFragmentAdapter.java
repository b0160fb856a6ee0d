/*
 * Lists assets with one checkbox each so the user can pick which to share. The ticked ones are
 * kept in shareListItems for the caller to read when the user confirms. The list passed in is
 * held, not copied, so row positions follow that list.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.AssetTracker;

import java.util.ArrayList;
import java.util.List;

public class AssetTrackerShareFragmentAdapter extends RecyclerView.Adapter<AssetTrackerShareFragmentAdapter.ViewHolder> {

    private Context mContext;
    private CoordinatorActivity coordinatorActivity;
    private List<AssetTracker> items;
    /**
     * Starts empty for each adapter instance, so every share dialog begins with nothing selected.
     * An asset is added when its box is ticked and removed when it is cleared.
     */
    public List<AssetTracker> shareListItems = new ArrayList<>();

    public AssetTrackerShareFragmentAdapter(Context mContext, CoordinatorActivity coordinatorActivity, List<AssetTracker> items) {
        this.mContext = mContext;
        this.items = items;
        this.coordinatorActivity = coordinatorActivity;
    }

    @Override
    public AssetTrackerShareFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.asset_tracker_share_asset_rv, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AssetTrackerShareFragmentAdapter.ViewHolder holder, int position) {
        final AssetTracker asset = items.get(position);

        // sets the share title in the recycler view to the item name
        holder.shareTitle.setText(asset.getItemName() != null? asset.getItemName() : "No title available");

        // listens for the checkbox
        // calls add and remove of the list depending
        // on if the box is checked or not
        holder.check.setOnCheckedChangeListener(null);
        // The listener was cleared just above so that this setChecked cannot fire a recycled row's
        // old listener and add or remove a different asset. The box state comes from
        // shareListItems, which matches assets with equals.
        holder.check.setChecked(shareListItems.contains(asset));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    shareListItems.add(asset);
                } else{
                    shareListItems.remove(asset);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per asset in the held list, so an empty list shows no rows.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView shareTitle;
        public CheckBox check;
        public ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.assetCheckBox);
            shareTitle = itemView.findViewById(R.id.shareTitle);
        }
    }
}
