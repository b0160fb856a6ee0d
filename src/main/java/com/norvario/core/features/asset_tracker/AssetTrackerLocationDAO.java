/*
 * Declares Room reads, inserts, deletes and updates on the assettrackerlocation table, returned by
 * assetTrackerLocationDAO.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.norvario.core.models.AssetTrackerLocation;

import java.util.List;

/**
 * Queries on the AssetTrackerLocation table (implemented by the committed
 * AssetTrackerLocationDAO_Impl).
 */
@Dao
public interface AssetTrackerLocationDAO {
    /**
     * Every row, in no stated order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM assettrackerlocation")
    List<AssetTrackerLocation> getAllLocs();

    @Insert
    void insert(AssetTrackerLocation assetTrackerLocation);

    @Delete
    void delete(AssetTrackerLocation assetTrackerLocation);

    @Update
    void update(AssetTrackerLocation assetTrackerLocation);
}
