/*
 * Stand-in for the backend's generated API model module (com.norvario.model), which is not
 * published. Written from what the app reads; field names are the JSON keys.
 */
package com.norvario.model;

import java.io.Serializable;

/**
 * A sent push in one language: its push text and description.
 */
public class PushHistoryGetDataPushHistoryItemTranslationText implements Serializable {
    private String push;
    private String description;

    public String getPush() {
        return push;
    }

    public String getDescription() {
        return description;
    }
}
