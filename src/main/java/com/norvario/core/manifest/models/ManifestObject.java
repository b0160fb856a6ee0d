package com.norvario.core.manifest.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvario.core.models.Manifest;
import com.norvario.core.models.Popup;
import com.norvario.core.models.Submenu;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lookup tables that go from the installed app version to a build key and then to a Manifest. It
 * also holds shared submenus and popups keyed by name.
 */
public class ManifestObject implements Serializable {
    /**
     * A dictionary that points from a version code and version number to a build key
     * ~ Keyed by version name (dots replaced by underscores)
     * ~ Keyed by version code
     * ~ Mapped to build key
     */
    private HashMap<String, HashMap<String, String>> versionLookup = new HashMap<>();

    /**
     * A dictionary that points from a build key to a manifest key
     */
    private HashMap<String, String> buildLookup = new HashMap<>();

    /**
     * A dictionary of manifests
     * ~ Keyed by build key
     * ~ Mapped to a Manifest
     */
    private HashMap<String, Manifest> manifestLookup = new HashMap<>();

    /**
     * A dictionary that contains all of the submenus that are defined in the manfiests
     * - Mapped to a Submenu
     */
    private HashMap<String, Submenu> submenus = new HashMap<>();

    /**
     * A dictionary that contains all of the popups that are defined in the manifests
     */
    private HashMap<String, Popup> popups = new HashMap<>();

    /**
     * Getter for manifest
     * @param context The context to use to retrieve the build and version code of the app
     * @return The manifest for the installed version, or null if none matches
     */
    public Manifest getManifestForBuild(Context context) {
        try {
            // The flags value 0 asks only for basic package info, which is enough to read the
            // version code and name.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String buildVersionCode = String.valueOf(pInfo.versionCode);
            // Dots become underscores to match the keys in versionLookup. For example, version
            // name "2.1.0" is looked up as "2_1_0". The dot is escaped because replaceAll takes a
            // regular expression.
            String buildVersionName = pInfo.versionName.replaceAll("\\.", "_");

            // Both levels are checked so that a missing name or code returns null and does not
            // fail.
            if (versionLookup.get(buildVersionName) != null && versionLookup.get(buildVersionName).get(buildVersionCode) != null) {
                String buildKey = versionLookup.get(buildVersionName).get(buildVersionCode);

                // This can still be null if the build key has no entry in manifestLookup.
                return manifestLookup.get(buildKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // null is returned when the package is not found or the version has no entry.
        return null;
    }

    /**
     * Getter for buildLookup
     * @return A dictionary that points from a build key to a manifest key
     */
    public HashMap<String, String> getBuildLookup() {
        // The live map is returned, not a copy.
        return buildLookup;
    }

    /**
     * Getter for versionLookup
     * @return A dictionary that points from a version code and version number to a build key
     */
    public HashMap<String, HashMap<String, String>> getVersionLookup() {
        return versionLookup;
    }

    /**
     * Getter for manifestLookup
     * @return A dictionary of manifests keyed by build key
     */
    public HashMap<String, Manifest> getManifestLookup() {
        return manifestLookup;
    }

    /**
     * Getter for submenus
     * @return A dictionary that contains all of the submenus that are defined in the manfiests
     */
    public HashMap<String, Submenu> getSubmenus() {
        return submenus;
    }

    /**
     * Put a submenu into the dictionary
     * @param key The name of the submenu that is used as the key
     * @param submenu The Manifest submenu to add to the dictionary
     */
    public void putSubmenu(String key, Submenu submenu) {
        // An existing submenu under the same key is replaced.
        submenus.put(key, submenu);
    }

    /**
     * Getter for popups
     * @return A dictionary that contains all of the popups that are defined in the manifests
     */
    public HashMap<String, Popup> getPopups() {
        return popups;
    }

    /**
     * Store a popup in the dictionary
     * @param key The name of the popup that will be used as the key
     * @param popup The Manifest popup to add to the dictionary
     */
    public void putPopups(String key, Popup popup) {
        // An existing popup under the same key is replaced.
        this.popups.put(key, popup);
    }

}
