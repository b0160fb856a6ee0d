/*
 * Opens the Room database that holds asset tracker rows and their locations, and hands callers its
 * two DAOs. getAppDatabase builds one static instance on first use, under the class lock, and
 * returns it until destroyInstance closes it. The next getAppDatabase after that opens a fresh
 * one.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;

/**
 * The asset tracker's Room database (schema version 1; the generated AssetTrackerAppDatabase_Impl
 * is committed). One shared instance is opened on demand and closed by destroyInstance.
 */
@Database(entities = {AssetTracker.class, AssetTrackerLocation.class}, version = 1)
@TypeConverters({AssetModelTypeConverter.class})
public abstract class AssetTrackerAppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "asset_tracker.db";

    private static AssetTrackerAppDatabase instance;

    public abstract AssetTrackerDAO assetTrackerDAO();

    public abstract AssetTrackerLocationDAO assetTrackerLocationDAO();

    public static synchronized AssetTrackerAppDatabase getAppDatabase(Context context) {
        if (instance == null) {
            // The builder gets the application context, so the shared instance does not hold the
            // caller's activity or service.
            instance = Room.databaseBuilder(context.getApplicationContext(), AssetTrackerAppDatabase.class, DATABASE_NAME).build();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
