package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Images that cycle behind a multi-menu page. alpha and delay (seconds) are kept as the manifest
 * gives them, as text.
 */
public class BackgroundSlider implements Serializable {
    /**
     * Either value may be null or text that is not a number; parse it before use.
     */
    private String alpha;
    /**
     * Null until set.
     */
    private ArrayList<String> images;
    private String delay;

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
