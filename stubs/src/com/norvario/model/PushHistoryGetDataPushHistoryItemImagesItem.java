/*
 * Stand-in for the backend's generated API model module (com.norvario.model), which is not
 * published. Written from what the app reads; field names are the JSON keys.
 */
package com.norvario.model;

import java.io.Serializable;

/**
 * One image of a sent push; the app shows the large version.
 */
public class PushHistoryGetDataPushHistoryItemImagesItem implements Serializable {
    private String large;

    public String getLarge() {
        return large;
    }
}
