package com.norvario.core.manifest.models;

import java.io.Serializable;

/**
 * A horizontal line of the home layout: its height in dp and its colour, both as the manifest
 * gives them, as text.
 */
public class LineObject implements Serializable {
    /**
     * Null until set, and may be any text; parse it before use.
     */
    private String height;
    private String hex;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }
}
