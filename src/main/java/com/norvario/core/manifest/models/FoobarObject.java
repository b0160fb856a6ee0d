package com.norvario.core.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Display settings for the Foobar, all kept as strings. numLines, backgroundColor, alpha and the
 * two font styles have defaults. The texts, alignments, colors, icons and items are null until
 * set.
 */
public class FoobarObject implements Serializable {
    /**
     * The number of lines of text that the Foobar can contain
     */
    private String numLines = "two";
    /**
     * The hex code for the color of the background
     */
    private String backgroundColor = "#FFFFFF";
    /**
     * The percentage of backgroundColor to show
     */
    private String alpha = "1";
    /**
     * The font style of the top line of text
     */
    private String topLineFontStyle = "normal";
    /**
     * The text to show at the top of the Foobar
     */
    private String topLineText;
    /**
     * The alignment for the top line of text
     */
    private String topLineTextAlignment;
    /**
     * The hex code for the color of the top line text
     */
    private String topLineTextColor;
    /**
     * The font style of the bottom line of text
     */
    private String bottomLineFontStyle = "normal";
    /**
     * The text to show at the bottom of the Foobar if it should have two lines
     */
    private String bottomLineText;
    /**
     * The alignment for the bottom line of text
     */
    private String bottomLineTextAlignment;
    /**
     * The hex code for the color of the bottom line text
     */
    private String bottomLineTextColor;
    /**
     * The logo to show on the left side of the Foobar
     */
    private String leftIcon;
    /**
     * The logo to show on the right side of the Foobar
     */
    private String rightIcon;
    /**
     * The logo to show in the center of the Foobar
     */
    private String centerIcon;
    /**
     * The FeatureObject to launch on left click of the Foobar
     */
    private FeatureObject leftItem;
    /**
     * The FeatureObject to launch on right click of the Foobar
     */
    private FeatureObject rightItem;

    public FoobarObject() {}

    /**
     * Getter for numLines
     * @return The number of lines of text that the Foobar can contain
     */
    public String getNumLines() {
        // The default is the word "two", not a digit, so callers compare text rather than parse a
        // number.
        return numLines;
    }

    /**
     * Setter for numLines
     * @param numLines The number of lines of text that the Foobar can contain
     */
    public void setNumLines(String numLines) {
        this.numLines = numLines;
    }

    /**
     * Getter for backgroundColor
     * @return The hex code for the color of the background
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Setter for backgroundColor
     * @param backgroundColor The hex code for the color of the background
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Getter for alpha
     * @return The percentage of backgroundColor to show
     */
    public String getAlpha() {
        // The default "1" is a string, so readers must parse it before use.
        return alpha;
    }

    /**
     * Setter for alpha
     * @param alpha The percentage of backgroundColor to show
     */
    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    /**
     * Getter for topLineFontStyle
     * @return The font style of the top line of text
     */
    public String getTopLineFontStyle() {
        return topLineFontStyle;
    }

    /**
     * Setter for topLineFontStyle
     * @param topLineFontStyle The font style of the top line of text
     */
    public void setTopLineFontStyle(String topLineFontStyle) {
        this.topLineFontStyle = topLineFontStyle;
    }

    /**
     * Getter for topLineText
     * @return The text to show at the top of the Foobar
     */
    public String getTopLineText() {
        return topLineText;
    }

    /**
     * Setter for topLineText
     * @param topLineText The text to show at the top of the Foobar
     */
    public void setTopLineText(String topLineText) {
        this.topLineText = topLineText;
    }

    /**
     * Getter for topLineTextAlignment
     * @return The alignment for the top line of text
     */
    public String getTopLineTextAlignment() {
        return topLineTextAlignment;
    }

    /**
     * Setter for topLineTextAlignment
     * @param topLineTextAlignment The alignment for the top line of text
     */
    public void setTopLineTextAlignment(String topLineTextAlignment) {
        this.topLineTextAlignment = topLineTextAlignment;
    }

    /**
     * Getter for topLineTextColor
     * @return The hex code for the color of the top line text
     */
    public String getTopLineTextColor() {
        return topLineTextColor;
    }

    /**
     * Setter for topLineTextColor
     * @param topLineTextColor The hex code for the color of the top line text
     */
    public void setTopLineTextColor(String topLineTextColor) {
        this.topLineTextColor = topLineTextColor;
    }

    /**
     * Getter for bottomLineFontStyle
     * @return The font style of the bottom line of text
     */
    public String getBottomLineFontStyle() {
        return bottomLineFontStyle;
    }

    /**
     * Setter for bottomLineFontStyle
     * @param bottomLineFontStyle The font style of the bottom line of text
     */
    public void setBottomLineFontStyle(String bottomLineFontStyle) {
        this.bottomLineFontStyle = bottomLineFontStyle;
    }

    /**
     * Getter for bottomLineText
     * @return The text to show at the bottom of the Foobar if it should have two lines
     */
    public String getBottomLineText() {
        return bottomLineText;
    }

    /**
     * Setter for bottomLineText
     * @param bottomLineText The text to show at the bottom of the Foobar if it should have two lines
     */
    public void setBottomLineText(String bottomLineText) {
        this.bottomLineText = bottomLineText;
    }

    /**
     * Getter for bottomLineTextAlignment
     * @return The alignment for the bottom line of text
     */
    public String getBottomLineTextAlignment() {
        return bottomLineTextAlignment;
    }

    /**
     * Setter for bottomLineTextAlignment
     * @param bottomLineTextAlignment The alignment for the bottom line of text
     */
    public void setBottomLineTextAlignment(String bottomLineTextAlignment) {
        this.bottomLineTextAlignment = bottomLineTextAlignment;
    }

    /**
     * Getter for bottomLineTextColor
     * @return The hex code for the color of the bottom line text
     */
    public String getBottomLineTextColor() {
        return bottomLineTextColor;
    }

    /**
     * Setter for bottomLineTextColor
     * @param bottomLineTextColor The hex code for the color of the bottom line text
     */
    public void setBottomLineTextColor(String bottomLineTextColor) {
        this.bottomLineTextColor = bottomLineTextColor;
    }

    /**
     * Getter for leftIcon
     * @return The logo to show on the left side of the Foobar
     */
    public String getLeftIcon() {
        return leftIcon;
    }

    /**
     * Setter for leftIcon
     * @param leftIcon The logo to show on the left side of the Foobar
     */
    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    /**
     * Getter for rightIcon
     * @return The logo to show on the right side of the Foobar
     */
    public String getRightIcon() {
        return rightIcon;
    }

    /**
     * Setter for rightIcon
     * @param rightIcon The logo to show on the right side of the Foobar
     */
    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    /**
     * Getter for centerIcon
     * @return The logo to show in the center of the Foobar
     */
    public String getCenterIcon() {
        return centerIcon;
    }

    /**
     * Setter for centerIcon
     * @param centerIcon The logo to show in the center of the Foobar
     */
    public void setCenterIcon(String centerIcon) {
        this.centerIcon = centerIcon;
    }

    /**
     * Getter for leftItem
     * @return The FeatureObject to launch on left click of the Foobar
     */
    public FeatureObject getLeftItem() {
        return leftItem;
    }

    /**
     * Setter for leftItem
     * @param leftItem The FeatureObject to launch on left click of the Foobar
     */
    public void setLeftItem(FeatureObject leftItem) {
        this.leftItem = leftItem;
    }

    /**
     * Getter for rightItem
     * @return The FeatureObject to launch on right click of the Foobar
     */
    public FeatureObject getRightItem() {
        return rightItem;
    }

    /**
     * Setter for rightItem
     * @param rightItem The FeatureObject to launch on right click of the Foobar
     */
    public void setRightItem(FeatureObject rightItem) {
        this.rightItem = rightItem;
    }

    /**
     * Compares FoobarObjects for equality
     * @param o The object to compare to
     * @return True if equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        // Only an object of exactly this class can be equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FoobarObject that = (FoobarObject) o;
        // All sixteen fields take part in equality, including the two FeatureObject items, which
        // are compared with their own equals.
        return  Objects.equals(numLines, that.numLines) &&
                Objects.equals(backgroundColor, that.backgroundColor) &&
                Objects.equals(alpha, that.alpha) &&
                Objects.equals(topLineFontStyle, that.topLineFontStyle) &&
                Objects.equals(topLineText, that.topLineText) &&
                Objects.equals(topLineTextAlignment, that.topLineTextAlignment) &&
                Objects.equals(topLineTextColor, that.topLineTextColor) &&
                Objects.equals(bottomLineFontStyle, that.bottomLineFontStyle) &&
                Objects.equals(bottomLineText, that.bottomLineText) &&
                Objects.equals(bottomLineTextAlignment, that.bottomLineTextAlignment) &&
                Objects.equals(bottomLineTextColor, that.bottomLineTextColor) &&
                Objects.equals(leftIcon, that.leftIcon) &&
                Objects.equals(rightIcon, that.rightIcon) &&
                Objects.equals(centerIcon, that.centerIcon) &&
                Objects.equals(leftItem, that.leftItem) &&
                Objects.equals(rightItem, that.rightItem);
    }

    /**
     * Gets the hash code for the FoobarObject
     * @return Int representing an encoded version of the FoobarObject
     */
    @Override
    public int hashCode() {
        // The hash uses the fourteen string fields and leaves out leftItem and rightItem. Objects
        // that are equal still get equal hashes, because equal objects also match on these
        // fourteen fields. Two objects that differ only in their items hash the same but are not
        // equal.
        return Objects.hash(
                numLines,
                backgroundColor,
                alpha,
                topLineFontStyle,
                topLineText,
                topLineTextAlignment,
                topLineTextColor,
                bottomLineFontStyle,
                bottomLineText,
                bottomLineTextAlignment,
                bottomLineTextColor,
                leftIcon,
                rightIcon,
                centerIcon
        );
    }

}
