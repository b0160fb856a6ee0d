/*
 * Builds the intro screen's list of permission cards, one per feature type, from a vector of
 * feature objects, and lets the user request a card's permissions by tapping it. execute(Vector)
 * keeps only eight type codes. It merges features that share a type into one
 * FeaturePermissionModel with a fixed title, permission string and description. The merged list,
 * in order of first appearance, goes to a BaseAdapter that is not stored in any field. Each row's
 * click handler turns the permission string back into PermissionCoordinator codes and asks
 * mAct.permissionCoordinator for them. The layout from inflate() must already hold the
 * feature_permissions RecyclerView before execute(Vector) runs.
 */
package com.norvario.core.features.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.FeaturePermissionModel;
import com.norvario.core.transactions.ValueDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements ValueDelegate so a caller can hand it the feature list; only the Vector overload of
 * execute does any work, and the no-argument one is empty.
 */
public class PermissionView extends BaseView implements ValueDelegate<Vector<FeatureObject>> {

    public PermissionView(Context context) {
        super(context);
    }

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PermissionView(Context context, boolean edit) {
        super(context, edit);
    }

    public PermissionView(Context context, AttributeSet attrs, boolean edit) {
        super(context, attrs, edit);
    }

    public PermissionView(Context context, AttributeSet attrs, int defStyle, boolean edit) {
        super(context, attrs, defStyle, edit);
    }

    @Override
    public void execute() {

    }

    @Override
    public void execute(Vector<FeatureObject> featureObjects) {
        // Each call rebuilds the grouped list and a new adapter from scratch; nothing from an
        // earlier call is kept in this view.
        OCVLog.i("OCV - Information", "Executing feature permissions builder...");
        //Get recyclerview
        RecyclerView rv = findViewById(R.id.feature_permissions);

        //Filter out only allowed features
        Vector<String> featureTypes = new Vector<>(Arrays.asList("1", "4", "5", "7", "9", "13", "14", "29"));
        // Holds at most one model per type code; the inner loop below enforces that by merging
        // into an existing model instead of adding a new one.
        Vector<FeaturePermissionModel> permissions = new Vector<>();
        for (final FeatureObject f : featureObjects) {
            // Features whose type is not one of the eight codes are skipped entirely and never
            // appear as a card.
            if (featureTypes.contains(f.getType())) {
                boolean created = false;

                //Check if feature already has a permission added
                for (final FeaturePermissionModel p : permissions) {
                    // Type codes are compared as strings with equals, and since each type is added
                    // only once, at most one model can match. Example: two type-4 features titled
                    // Parks then Trails give one Map card whose features text is "Parks, Trails".
                    if (p.getType().equals(f.getType())) {
                        //Feature found - update
                        p.setFeatures(p.getFeatures() + ", " + f.getTitle());
                        created = true;
                    }
                }

                // Only the first feature of a type creates the model, so its title, permissions
                // and description are set from the switch once per type.
                if (!created) {
                    //Create new permission object
                    final FeaturePermissionModel fp = new FeaturePermissionModel();
                    fp.setType(f.getType());
                    // Each case must match a code in featureTypes; a code added there without a
                    // case here leaves the model's title, permissions and description unset.
                    // Permission names are joined with exactly ", " because the click handler
                    // splits on that separator.
                    switch (fp.getType()) {
                        case "4": //Map
                            fp.setTitle("Map");
                            fp.setPermissions("Location");
                            fp.setDescription(mAct.getString(R.string.map_permission_description));
                            break;
                        case "7": //Where am I?
                            fp.setTitle("Where Am I?");
                            fp.setPermissions("Location");
                            fp.setDescription(mAct.getString(R.string.where_am_I_permission));
                            break;
                        case "14": //Sex Offenders
                            fp.setTitle("Sex Offenders");
                            fp.setPermissions("Location");
                            fp.setDescription(mAct.getString(R.string.map_permission_description));
                            break;
                        case "5": //Form
                            fp.setTitle("Form");
                            fp.setPermissions("Location");
                            fp.setDescription(mAct.getString(R.string.form_permission));
                            break;
                        case "9": //Weather
                            fp.setTitle("Weather");
                            fp.setPermissions("Location");
                            fp.setDescription(mAct.getString(R.string.weather_permission_description));
                            break;
                        case "1": //Contacts
                            fp.setTitle("Contacts");
                            fp.setPermissions("Contacts, Call");
                            fp.setDescription(mAct.getString(R.string.contact_permission_description));
                            break;
                        case "13": //Emergency Plan
                            fp.setTitle("Emergency Plan");
                            fp.setPermissions("Contacts, Storage, Call, Gallery, Camera");
                            fp.setDescription(mAct.getString(R.string.eplan_permission_description));
                            break;
                        case "29": //Tag Along
                            fp.setTitle("Tag Along");
                            fp.setPermissions("Location");
                            fp.setDescription(mAct.getString(R.string.tagalong_permission));
                            break;
                        default:
                            break;
                    }
                    // The features text starts with this first title; titles of later features of
                    // the same type are appended in the merge branch above.
                    fp.setFeatures(f.getTitle());
                    permissions.add(fp);
                }
            }
        }

        //Create adapter
        new BaseAdapter<FeaturePermViewHolder, FeaturePermissionModel>(mAct, rv, permissions, R.layout.intro_feature_permission) {
            // Rows use the intro_feature_permission layout passed to the adapter, wrapped in a
            // FeaturePermViewHolder.
            @Override
            protected FeaturePermViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new FeaturePermViewHolder(getView(parent));
            }

            // Binding copies the model's four strings into the holder's text views and attaches
            // the click handler; it reads the holder fields, so bindViews must have filled them
            // for this holder.
            @Override
            public void onBind(FeaturePermViewHolder holder, final FeaturePermissionModel item, int position) {
                //Set text
                holder.featureName.setText(item.getTitle());
                holder.description.setText(item.getDescription());
                holder.permissions.setText(item.getPermissions());
                holder.features.setText(item.getFeatures());

                //Set on click
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Get permission codes of the permission coordinator for this feature
                        ArrayList<Integer> perms = new ArrayList<>();
                        // Splits the string set in the switch; for example, "Contacts, Call"
                        // becomes WRITE_CONTACTS, READ_CONTACTS, CALL_PHONE in that order.
                        // Location adds both the fine and coarse codes, and a name with no case
                        // adds nothing.
                        for (String s : item.getPermissions().split(", ")) {
                            switch (s) {
                                case "Location":
                                    perms.add(PermissionCoordinator.FINE_LOCATION);
                                    perms.add(PermissionCoordinator.COARSE_LOCATION);
                                    break;
                                case "Call":
                                    perms.add(PermissionCoordinator.CALL_PHONE);
                                    break;
                                case "Contacts":
                                    perms.add(PermissionCoordinator.WRITE_CONTACTS);
                                    perms.add(PermissionCoordinator.READ_CONTACTS);
                                    break;
                                case "Storage":
                                    perms.add(PermissionCoordinator.READ_STORAGE);
                                    perms.add(PermissionCoordinator.WRITE_STORAGE);
                                    break;
                                case "Gallery":
                                    perms.add(PermissionCoordinator.READ_STORAGE);
                                    break;
                                case "Camera":
                                    perms.add(PermissionCoordinator.CAMERA);
                                    break;
                            }
                        }

                        //Request permission
                        boolean wasGranted = mAct.permissionCoordinator.requestPermissions(ArrayUtils.toPrimitive(perms.toArray(new Integer[perms.size()])));

                        //Display toast
                        if(wasGranted){ //Was already granted
                            // A true return from requestPermissions is the only case that shows a
                            // toast; a false return shows nothing here.
                            mAct.displayToast("All permissions are already accepted.");
                        }
                    }
                });
            }
        };
    }

    /**
     * Holder for one permission card; its four text views stay null until bindViews looks them up
     * in the row.
     */
    class FeaturePermViewHolder extends BaseViewHolder {

        TextView featureName;
        TextView permissions;
        TextView description;
        TextView features;

        FeaturePermViewHolder(View v) {
            super(v);
        }

        @Override
        public void bindViews() {
            // These ids must exist in the intro_feature_permission row layout; a missing one
            // leaves its field null, and onBind would then fail on setText.
            featureName = (TextView) findViewById(R.id.feature_name);
            permissions = (TextView) findViewById(R.id.feature_perms);
            description = (TextView) findViewById(R.id.feature_desc);
            features = (TextView) findViewById(R.id.feature_names);
        }
    }

    /**
     * Inflates intro_permissions, which supplies the feature_permissions RecyclerView used by
     * execute(Vector), with mAct as the context and this view as the root.
     */
    @Override
    protected void inflate() {
        inflate(mAct, R.layout.intro_permissions, this);
    }

}
