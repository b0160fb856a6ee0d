package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Display settings for an image. The alphas and sizes are strings. bgAlpha defaults to "1", and
 * both button locations default to "center". The rest are null until set.
 */
public class ImageObject implements Serializable {
    /**
     * The url of the image
     */
    private String url;
    /**
     * The display height of the image
     */
    private String displayHeight;
    /**
     * The image slider transition
     */
    private String displayType;
    /**
     * The hex color of the background of the image slider
     */
    private String bgHex;
    /**
     * The alpha level of the image
     */
    private String imageAlpha;
    /**
     * The alpha level of the image background
     */
    private String bgAlpha = "1";
    /**
     * The path to the right button icon
     */
    private String rightButton;
    /**
     * The path to the left button icon
     */
    private String leftButton;
    /**
     * The alignment of the right button icon
     */
    private String rightButtonLocation = "center";
    /**
     * The alignment of the left button icon
     */
    private String leftButtonLocation = "center";

    public ImageObject() {}

    /**
     * Getter for url
     * @return The url of the image
     */
    public String getUrl() {
        return url;
    }

    /**
     * Setter for url
     * @param url The url of the image
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter for displayHeight
     * @return The display height of the image
     */
    public String getDisplayHeight() {
        return displayHeight;
    }

    /**
     * Setter for displayHeight
     * @param displayHeight The display height of the image
     */
    public void setDisplayHeight(String displayHeight) {
        this.displayHeight = displayHeight;
    }

    /**
     * Getter for displayType
     * @return The image slider transition
     */
    public String getDisplayType() {
        return displayType;
    }

    /**
     * Setter for displayType
     * @param displayType The image slider transition
     */
    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    /**
     * Getter for bgHex
     * @return The hex color of the background of the image slider
     */
    public String getBgHex() {
        return bgHex;
    }

    /**
     * Setter for bgHex
     * @param bgHex The hex color of the background of the image slider
     */
    public void setBgHex(String bgHex) {
        this.bgHex = bgHex;
    }

    /**
     * Getter for imageAlpha
     * @return The alpha level of the image
     */
    public String getImageAlpha() {
        return imageAlpha;
    }

    /**
     * Setter for imageAlpha
     * @param imageAlpha The alpha level of the image
     */
    public void setImageAlpha(String imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    /**
     * Getter for bgAlpha
     * @return The alpha level of the image background
     */
    public String getBgAlpha() {
        // This is "255" unless set. It is returned as text and is not checked or clamped here.
        return bgAlpha;
    }

    /**
     * Setter for bgAlpha
     * @param bgAlpha The alpha level of the image background
     */
    public void setBgAlpha(String bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /**
     * Compares ImageObjects for equality
     * @param o The object to compare to
     * @return True if equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses only url, displayHeight, bgHex, imageAlpha and bgAlpha.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageObject that = (ImageObject) o;
        // displayType, the button fields and the actual sizes are not compared. Two images that
        // differ only in those fields are equal.
        return  Objects.equals(url, that.url) &&
                Objects.equals(displayHeight, that.displayHeight) &&
                Objects.equals(bgHex, that.bgHex) &&
                Objects.equals(imageAlpha, that.imageAlpha) &&
                Objects.equals(bgAlpha, that.bgAlpha);
    }

    /**
     * Gets the hash code for the ImageObject
     * @return Int representing an encoded version of the ImageObject
     */
    @Override
    public int hashCode() {
        // This hashes exactly the five fields that equals compares, which keeps it consistent with
        // equals.
        return Objects.hash(url, displayHeight, bgHex, imageAlpha, bgAlpha);
    }

    /**
     * These sizes are kept apart from the display settings. They are not part of equals or
     * hashCode.
     */
    private String actualImageHeight;
    private String actualImageWidth;

    public void setActualImageHeight (String actualImageHeight) { this.actualImageHeight = actualImageHeight;}

    public void setActualImageWidth(String actualImageWidth) { this.actualImageWidth = actualImageWidth;}

    public String getActualImageHeight () { return this.actualImageHeight;}

    public String getActualImageWidth() { return this.actualImageWidth; }

    /**
     * Getter for rightButton
     * @return The path to the right button icon
     */
    public String getRightButton() {
        return rightButton;
    }

    /**
     * Setter for rightButton
     * @param rightButton The path to the right button icon
     */
    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    /**
     * Getter for leftButton
     * @return The path to the left button icon
     */
    public String getLeftButton() {
        return leftButton;
    }

    /**
     * Setter for leftButton
     * @param leftButton The path to the left button icon
     */
    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    /**
     * Getter for rightButtonLocation
     * @return The alignment of the right button icon
     */
    public String getRightButtonLocation() {
        // This is "center" unless set.
        return rightButtonLocation;
    }

    /**
     * Setter for rightButtonLocation
     * @param rightButtonLocation The alignment of the right button icon
     */
    public void setRightButtonLocation(String rightButtonLocation) {
        this.rightButtonLocation = rightButtonLocation;
    }

    /**
     * Getter for leftButtonLocation
     * @return The alignment of the left button icon
     */
    public String getLeftButtonLocation() {
        return leftButtonLocation;
    }

    /**
     * Setter for leftButtonLocation
     * @param leftButtonLocation The alignment of the left button icon
     */
    public void setLeftButtonLocation(String leftButtonLocation) {
        this.leftButtonLocation = leftButtonLocation;
    }

}
