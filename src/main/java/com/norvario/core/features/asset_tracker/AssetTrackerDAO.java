/*
 * Declares Room reads, inserts, updates and deletes on the assettracker table; Room generates the
 * implementation that assetTrackerDAO returns.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.norvario.core.models.AssetTracker;

import java.util.List;

/**
 * Queries on the AssetTracker table (implemented by the committed AssetTrackerDAO_Impl).
 */
@Dao
public interface AssetTrackerDAO {
    @Query("SELECT * FROM assettracker")
    List<AssetTracker> getAll();

    @Query("SELECT * FROM assettracker WHERE uid IN(:assetIds)")
    List<AssetTracker> loadALLByIds(int[] assetIds);

    /**
     * Compares item_name exactly; if several rows match, Room returns the first, and it returns
     * null if none match.
     */
    @Query("SELECT * FROM assettracker WHERE item_name = :locationTitle")
    AssetTracker getLocationAsset(String locationTitle);

    @Query("SELECT * FROM assettracker")
    AssetTracker getAssetByDate();

    /**
     * Room's default ABORT strategy applies, so a duplicate primary key throws.
     */
    @Insert
    void insertAll(AssetTracker... assetTrackers);

    @Insert
    void insert(AssetTracker assetTracker);

    @Delete
    void delete(AssetTracker assetTracker);

    /**
     * Each row is matched by its primary key; rows not in the table are skipped.
     */
    @Delete
    void deleteAll(AssetTracker... assetTracker);

    @Update
    void update(AssetTracker assetTracker);
}
