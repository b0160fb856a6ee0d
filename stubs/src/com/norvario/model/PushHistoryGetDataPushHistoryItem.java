/*
 * Stand-in for the backend's generated API model module (com.norvario.model), which is not
 * published. Written from what the app reads; field names are the JSON keys.
 */
package com.norvario.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One sent push of the push-history reply: its text and description, send time (epoch seconds),
 * channel, summary, whether it is still active (1) and its images and translations.
 */
public class PushHistoryGetDataPushHistoryItem implements Serializable {
    private String id;
    private String push;
    private String description;
    private String summary;
    private BigDecimal epoch;
    private String channelName;
    private String channelTitle;
    private Integer active;
    private List<PushHistoryGetDataPushHistoryItemImagesItem> images = new ArrayList<>();
    private PushHistoryGetDataPushHistoryItemTranslation translation;

    public String getId() {
        return id;
    }

    public String getPush() {
        return push;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public BigDecimal getEpoch() {
        return epoch;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public Integer getActive() {
        return active;
    }

    public List<PushHistoryGetDataPushHistoryItemImagesItem> getImages() {
        return images;
    }

    public PushHistoryGetDataPushHistoryItemTranslation getTranslation() {
        return translation;
    }
}
