/*
 * Serializable model of a single feature entry, holding display strings such as title, image and
 * colour values, identifiers for forms, pins and popups, and a nested FeatureObject for a detail
 * button. There is no logic beyond accessors except getUrl, which turns a null URL into an empty
 * string. The subtypes list and the two boolean flags have defaults, so a fresh instance has an
 * empty list and both flags false.
 */
package com.norvario.core.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public class FeatureObject implements Serializable {
    @Nullable
    private String title, type, analyticsName, image, imageURL, id, url, formAutofillFieldID,
            textHex, formAnalyticsID, appIDOverride, formDetailID, buttonAlpha, pinID, androidURL,
            adFeed, popupID;
    /**
     * Points to another FeatureObject, so entries can nest; it is null unless set, and serializing
     * an entry also serializes its detail button.
     */
    private FeatureObject detailButton;
    /**
     * Starts as an empty ArrayList rather than null; setSubtypes stores the caller's list itself
     * and getSubtypes returns that live list, so changes made by either side are shared.
     */
    private ArrayList<String> subtypes = new ArrayList<>();
    private boolean fullImage = false, rememberPin = false;

    @Nullable
    private String backgroundHex;

    public ArrayList<String> getSubtypes() {
        return subtypes;
    }

    public void setSubtypes(ArrayList<String> subtypes) {
        this.subtypes = subtypes;
    }

    @Nullable
    public String getAppIDOverride() {
        return appIDOverride;
    }

    public void setAppIDOverride(String appIDOverride) {
        this.appIDOverride = appIDOverride;
    }

    @Nullable
    public String getFormAnalyticsID() {
        return formAnalyticsID;
    }

    public void setFormAnalyticsID(String formAnalyticsID) {
        this.formAnalyticsID = formAnalyticsID;
    }

    public FeatureObject getDetailButton() {
        return detailButton;
    }

    public void setDetailButton(FeatureObject detailButton) {
        this.detailButton = detailButton;
    }

    @Nullable
    public String getButtonAlpha() {
        return buttonAlpha;
    }

    public void setButtonAlpha(String buttonAlpha) {
        this.buttonAlpha = buttonAlpha;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    @Nullable
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Nullable
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Never returns null: an unset or null url comes back as "", so callers can use string methods
     * on it directly, although the field itself may still hold null.
     */
    @NonNull
    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Nullable
    public String getFormAutofillFieldID() {
        return formAutofillFieldID;
    }

    public void setFormAutofillFieldID(String formAutofillFieldID) {
        this.formAutofillFieldID = formAutofillFieldID;
    }

    @Nullable
    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    @Nullable
    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    @Nullable
    public String getPinID() {
        return pinID;
    }

    public void setPinID(String pinID) {
        this.pinID = pinID;
    }

    /**
     * Carries no nullability annotation, unlike most getters here, yet it returns null until
     * setAndroidURL is called.
     */
    public String getAndroidURL() {
        return androidURL;
    }

    public void setAndroidURL(String androidURL) {
        this.androidURL = androidURL;
    }

    public boolean isRememberPin() {
        return rememberPin;
    }

    public void setRememberPin(boolean rememberPin) {
        this.rememberPin = rememberPin;
    }

    public boolean isFullImage() {
        return fullImage;
    }

    public void setFullImage(boolean fullImage) {
        this.fullImage = fullImage;
    }

    public String getAdFeed() {
        return adFeed;
    }

    public void setAdFeed(String feed) {
        this.adFeed = feed;
    }

    public String getPopupID() {
        return popupID;
    }

    public void setPopupID(String popupID) {
        this.popupID = popupID;
    }

    @Nullable
    public String getFormDetailID() {
        return formDetailID;
    }

    public void setFormDetailID(@Nullable String formDetailID) {
        this.formDetailID = formDetailID;
    }
}
