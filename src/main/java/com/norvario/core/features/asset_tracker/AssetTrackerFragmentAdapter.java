/*
 * Shows stored assets as rows of a filterable list and runs per-row actions from a popup menu.
 * onBind fills each row from an AssetTracker, using fallback text for missing fields, and attaches
 * a click handler that opens the menu dialog. The menu's buttons open further dialogs to edit the
 * asset, pick assets to share, or confirm deletion. Sharing hands the picked assets to the
 * fragment to write, zip and send. Deletion removes the row from the item list at once and deletes
 * the database record through the activity's async runner.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.transactions.Delegate;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows come from the item list held by BaseAdapter. The three button fields and shareRecycler are
 * overwritten each time a popup is built, so they only refer to the latest dialog.
 */
public class AssetTrackerFragmentAdapter extends BaseAdapter<AssetTrackerFragmentAdapter.AssetTrackerViewHolder, AssetTracker> {

    public Context mContext;
    private AssetTrackerAppDatabase db;
    private AssetTrackerFragment assetFragment;
    public CoordinatorActivity mAct;
    private Button editButton;
    private Button shareButton;
    private Button deleteButton;
    private RecyclerView shareRecycler;
    private TextView emptyAssets;

    /**
     * items goes to BaseAdapter, and the click handlers below read and remove from that same list,
     * so row positions and list indices have to stay in step.
     */
    public AssetTrackerFragmentAdapter(Context mContext, CoordinatorActivity act, Vector<AssetTracker> items,
                                       AssetTrackerAppDatabase db, AssetTrackerFragment assetFragment, RecyclerView rv){
        super(mContext, rv, items, R.layout.asset_tracker_item);
        this.mContext = mContext;
        this.db = db;
        this.assetFragment = assetFragment;
        this.mAct = act;
    }

    @Override
    protected AssetTrackerViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
        return new AssetTrackerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.asset_tracker_item, parent, false));
    }

    @Override
    public void onBind(AssetTrackerViewHolder holder, final AssetTracker asset, final int position) {

                // Each text field gets a fixed label when the model value is null, and setText
                // always runs, so a recycled row never keeps text from the asset it showed before.
                holder.assetName.setText(asset.getItemName() != null? asset.getItemName() : "No Title Available");
                holder.assetName.setTypeface(ResourcesCompat.getFont(mContext, R.font.lato_black));
                holder.assetDes.setText(asset.getItemDescription() != null? asset.getItemDescription():"No Description Available");
                holder.assetDes.setTypeface(ResourcesCompat.getFont(mContext, R.font.helvneue));
                // The amount is formatted with two decimals and an English locale, so the
                // separator is always a dot: 1234.5 becomes "Value: $1234.50". A null amount
                // leaves just "Value:".
                holder.assetVal.setText(asset.getItemAmount() != null? "Value: $"+String.format(Locale.ENGLISH, "%.2f", asset.getItemAmount()):"Value:");
                holder.assetVal.setTypeface(ResourcesCompat.getFont(mContext, R.font.helvneue));
                holder.assetRm.setText(asset.getRoomName() != null? "Room: "+asset.getRoomName() : "Room:");
                holder.assetRm.setTypeface(ResourcesCompat.getFont(mContext, R.font.helvneue));
                holder.assetSerial.setText(asset.getSerialNumber() != null? "Serial #: "+asset.getSerialNumber() : "Serial #:");
                holder.assetSerial.setTypeface(ResourcesCompat.getFont(mContext, R.font.helvneue));
                // With a stored path, the background is cleared and Glide loads the image from the
                // parsed URI. Without one, the camera icon is set, which replaces whatever image a
                // recycled row was showing.
                if (asset.getImageOneFilePath() != null){
                    holder.imageOne.setBackground(null);
                    Glide.with(mContext).load(Uri.parse(asset.getImageOneFilePath())).into(holder.imageOne);
                } else{
                    holder.imageOne.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            android.R.drawable.ic_menu_camera,mContext.getTheme()));
                }

        //on click listener for asset item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //create new dialog with custom view
                View viewInflate = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_popup_menu, null);
                // setupViews caches the menu's buttons. Each button is looked up again below
                // before its listener is set.
                OCVDialog.createDialog(mAct, "Menu", viewInflate);
                setupViews(viewInflate);


                //on click listener for edit button
                //when clicked it opens the asset dialog, and gives it
                //all of the information that was in that asset
                editButton = viewInflate.findViewById(R.id.editAsset);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the asset dialog filled from this asset; the flags passed here
                        // choose editing an existing entry rather than creating one. The dialog gets a
                        // copy of the rows: it reloads its list on a background task, which must not
                        // change the rows the recycler is laying out.
                        OCVDialog.createAssetDialog(mAct, new Vector<>(items), null, db, null, asset, false);

                        // current dialog sets the on dismiss listener
                        OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Rebinds this row once the edit dialog closes, so onBind reads
                                // the asset again and shows any changes made to it.
                                notifyItemChanged(position);
                                OCVDialog.currentDialog.dismiss();
                            }
                        });
                    }
                });

                //on click listener for share button
                shareButton = viewInflate.findViewById(R.id.shareAsset);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // inflate and create share asset dialog
                        // so the user can pick which items they want
                        // to share
                        View shareView = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_share_asset, null);
                        OCVDialog.createDialog(mAct, "Share Asset", shareView);
                        shareRecycler = shareView.findViewById(R.id.shareAssetMenu);
                        shareRecycler.setLayoutManager(new LinearLayoutManager(mAct));
                        shareRecycler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        // pass the list of items to the adapter
                        AssetTrackerShareFragmentAdapter mAdapter = new AssetTrackerShareFragmentAdapter(mContext, mAct, items);
                        shareRecycler.setAdapter(mAdapter);

                        Button assetButton = shareView.findViewById(R.id.shareAssetButton);
                        assetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // when the button is clicked, then you write
                                // the assets to file and zip them
                                // and call sendZip from the fragment
                                assetFragment.writeSharedAssetsToFile(mAdapter.shareListItems);
                                try {
                                    assetFragment.zipFolder("saved_assets_info", "saved_assets_info/assets");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                assetFragment.sendZip();
                            }
                        });
                    }
                });

                //on click listener for delete button
                deleteButton = viewInflate.findViewById(R.id.deleteAsset);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // create a confirmation dialog
                        // that asks if they are sure they want
                        // to delete it
                        View deleteView = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_delete_popup, null);
                        OCVDialog.createDialog(mAct, "Delete Item", deleteView);
                        // This reuses the menu helper on the confirmation view, so the button
                        // fields are pointed at this view's matching ids.
                        setupViews(deleteView);

                        Button yesButton = deleteView.findViewById(R.id.assetYes);
                        Button noButton = deleteView.findViewById(R.id.assetNo);

                        // if the user presses no it will dismiss the
                        // delete dialog
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OCVDialog.currentDialog.dismiss();
                            }
                        });

                        // if the user pressed yes, it will delete the asset from
                        // the database
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is removed from the list and the adapter refreshed
                                // before the database delete, so the list updates at once. The
                                // empty-list message then gets the new size, for example 0 after
                                // the last asset is removed.
                                items.remove(position);
                                setItems(items);
                                assetFragment.displayMessageIfEmpty(items.size());
                                // The DAO delete goes in the first delegate handed to the
                                // activity's network coordinator, apart from the list change
                                // above. The second delegate only closes dialogs.
                                mAct.networkCoordinator.runAsync(null, new Delegate() {
                                    @Override
                                    public void execute() {
                                        db.assetTrackerDAO().delete(asset);
                                    }
                                }, new Delegate() {
                                    @Override
                                    public void execute() {
                                        OCVDialog.dismiss();
                                        OCVDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Points the three button fields at the views with those ids inside the given view. It is
     * called for both the menu view and the delete confirmation view.
     */
    public void setupViews(View viewInflate){
        editButton = viewInflate.findViewById(R.id.editAsset);
        shareButton = viewInflate.findViewById(R.id.shareAsset);
        deleteButton = viewInflate.findViewById(R.id.deleteAsset);
    }

    @Override
    protected boolean inFilter(AssetTracker object, String filterPhrase) {
        // A null, empty or whitespace-only phrase lets every asset through.
        if (!StringUtils.isNotBlank(filterPhrase)) return true;

        // Otherwise an asset passes if its name, description, room or serial contains the phrase,
        // ignoring case; null fields are skipped. For example, "Kit" matches room "Kitchen"
        // because both sides are lowercased to "kit" and "kitchen".
        if (object.getItemName() != null && object.getItemName().toLowerCase(Locale.ENGLISH).contains(filterPhrase.toLowerCase(Locale.ENGLISH)))
            return true;
        if (object.getItemDescription() != null && object.getItemDescription().toLowerCase(Locale.ENGLISH).contains(filterPhrase.toLowerCase(Locale.ENGLISH)))
            return true;
        if (object.getRoomName() != null && object.getRoomName().toLowerCase(Locale.ENGLISH).contains(filterPhrase.toLowerCase(Locale.ENGLISH)))
            return true;
        if (object.getSerialNumber() != null && object.getSerialNumber().toLowerCase(Locale.ENGLISH).contains(filterPhrase.toLowerCase(Locale.ENGLISH)))
            return true;

        // Reached only when no non-null field contains the phrase.
        return false;
    }

    /**
     * Holds one row's views. bindViews fills them by id from the asset_tracker_item layout, and
     * onBind writes into them.
     */
    public class AssetTrackerViewHolder extends BaseViewHolder{
        public TextView assetName, assetDes, assetVal, assetRm, assetSerial, shareTitle;
        public ImageView imageOne;
        public Button check;

        public AssetTrackerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            this.assetName = itemView.findViewById(R.id.assetTitle);
            this.assetDes = itemView.findViewById(R.id.assetDescription);
            this.assetVal = itemView.findViewById(R.id.assetValue);
            this.assetRm = itemView.findViewById(R.id.assetRoom);
            this.assetSerial = itemView.findViewById(R.id.assetSerialNumber);
            this.imageOne = itemView.findViewById(R.id.firstImage);
            this.check = itemView.findViewById(R.id.assetCheckBox);
            this.shareTitle = itemView.findViewById(R.id.shareTitle);

        }
    }
}
