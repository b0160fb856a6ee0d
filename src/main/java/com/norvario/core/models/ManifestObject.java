/*
 * Keeps lookup maps that resolve manifests, plus keyed submenus and popups, and picks the manifest
 * for the installed app build. Every map starts empty and is filled by callers through the
 * returned live maps or the put methods.
 */
package com.norvario.core.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;
import java.util.HashMap;

public class ManifestObject implements Serializable {
    private HashMap<String, HashMap<String, String>> versionLookup = new HashMap<>();
    private HashMap<String, String> buildLookup = new HashMap<>();
    private HashMap<String, Manifest> manifestLookup = new HashMap<>();
    private HashMap<String, Submenu> submenus = new HashMap<>();
    private HashMap<String, Popup> popups = new HashMap<>();

    /**
     * Looks up versionLookup by the version name with dots turned into underscores, then by the
     * version code as a string, and uses the resulting ID as a key into manifestLookup. Version
     * name "2.4.1" with code 57 reads versionLookup["2_4_1"]["57"]. Returns null when either level
     * is missing, when the ID has no manifest, or when the package is not found.
     */
    public Manifest getManifestForBuild(Context context) {
        try {
            PackageInfo pInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            String build_number = String.valueOf(pInfo.versionCode);
            String safeBuildName = pInfo.versionName.replaceAll("\\.", "_");

            if (versionLookup.get(safeBuildName) != null && versionLookup.get(safeBuildName).get(build_number) != null) {
                String manifestID = versionLookup.get(safeBuildName).get(build_number);
                return manifestLookup.get(manifestID);
            } else return null;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Manifest getManifestForKey(String key) {
        return this.manifestLookup.get(key);
    }

    public HashMap<String, String> getBuildLookup() {
        return this.buildLookup;
    }

    public HashMap<String, HashMap<String, String>> getVersionLookup() {
        return this.versionLookup;
    }

    public HashMap<String, Manifest> getManifestLookup() {
        return this.manifestLookup;
    }

    public HashMap<String, Submenu> getSubmenus() {
        return submenus;
    }

    /**
     * Replaces any submenu already stored under the same key; putPopups behaves the same way for
     * popups.
     */
    public void putSubmenu(String key, Submenu submenu) {
        this.submenus.put(key, submenu);
    }

    public HashMap<String, Popup> getPopups() {
        return popups;
    }

    public void putPopups(String key, Popup popup) {
        this.popups.put(key, popup);
    }
}
