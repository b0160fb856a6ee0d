package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Display settings for a label, all kept as strings with no defaults. Every field is null until
 * its setter runs.
 */
public class LabelObject implements Serializable {
    /**
     * The number of lines of text in the label
     */
    private String numLines;
    /**
     * The font style of the label
     */
    private String fontStyle;
    /**
     * The alpha value of the label
     */
    private String alpha;
    /**
     * The background color of the label
     */
    private String backgroundHex;
    /**
     * The text color of the label
     */
    private String textHex;
    /**
     * The text to show in the label
     */
    private String text;
    /**
     * The alignment of the label
     */
    private String alignment;
    /**
     * The height of the label
     */
    private String height;

    public LabelObject() {}

    /**
     * Getter for numLines
     * @return The number of lines of text in the label
     */
    public String getNumLines() {
        // The value may be null, and it is text that the caller must parse.
        return numLines;
    }

    /**
     * Setter for numLines
     * @param numLines The number of lines of text in the label
     */
    public void setNumLines(String numLines) {
        this.numLines = numLines;
    }

    /**
     * Getter for fontStyle
     * @return The font style of the label
     */
    public String getFontStyle() {
        return fontStyle;
    }

    /**
     * Setter for fontStyle
     * @param fontStyle The font style of the label
     */
    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * Getter for alpha
     * @return The alpha value of the label
     */
    public String getAlpha() {
        return alpha;
    }

    /**
     * Setter for alpha
     * @param alpha The alpha value of the label
     */
    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    /**
     * Getter for backgroundHex
     * @return The background color of the label
     */
    public String getBackgroundHex() {
        return backgroundHex;
    }

    /**
     * Setter for backgroundHex
     * @param backgroundHex The background color of the label
     */
    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    /**
     * Getter for textHex
     * @return The text color of the label
     */
    public String getTextHex() {
        return textHex;
    }

    /**
     * Setter for textHex
     * @param textHex The text color of the label
     */
    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    /**
     * Getter for text
     * @return The text to show in the label
     */
    public String getText() {
        return text;
    }

    /**
     * Setter for text
     * @param text The text to show in the label
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Getter for alignment
     * @return The alignment of the label
     */
    public String getAlignment() {
        return alignment;
    }

    /**
     * Setter for alignment
     * @param alignment The alignment of the label
     */
    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * Getter for height
     * @return The height of the label
     */
    public String getHeight() {
        return height;
    }

    /**
     * Setter for height
     * @param height The height of the label
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Compares LabelObjects for equality
     * @param o The object to compare to
     * @return True if equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        // Two references to the same label are equal without checking the fields.
        if (this == o) return true;
        // The exact class is required, so a subclass instance never equals a LabelObject.
        if (o == null || getClass() != o.getClass()) return false;
        LabelObject that = (LabelObject) o;
        // All eight fields take part in equality. Objects.equals makes two null fields count as
        // equal.
        return  Objects.equals(numLines, that.numLines) &&
                Objects.equals(fontStyle, that.fontStyle) &&
                Objects.equals(alpha, that.alpha) &&
                Objects.equals(backgroundHex, that.backgroundHex) &&
                Objects.equals(textHex, that.textHex) &&
                Objects.equals(text, that.text) &&
                Objects.equals(alignment, that.alignment) &&
                Objects.equals(height, that.height);
    }

    /**
     * Gets the hash code for the LabelObject
     * @return Int representing an encoded version of the LabelObject
     */
    @Override
    public int hashCode() {
        // This hashes the same eight fields as equals, so equal labels always hash the same.
        return Objects.hash(numLines, fontStyle, alpha, backgroundHex, textHex, text, alignment, height);
    }

}
