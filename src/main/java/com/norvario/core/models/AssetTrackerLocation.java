package com.norvario.core.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The saved home location of the asset tracker (title and address), stored in the
 * AssetTrackerLocation table; uid 0 means not yet saved.
 */
@Entity
public class AssetTrackerLocation {
    /**
     * With autoGenerate, a location inserted with uid 0 is given a new id.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;

    /**
     * These share the column names location_title and address with AssetTracker.
     */
    @ColumnInfo(name = "location_title")
    private String locationTitle;

    @ColumnInfo(name = "address")
    private String address;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
