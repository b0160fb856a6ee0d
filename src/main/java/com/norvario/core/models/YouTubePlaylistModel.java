/*
 * Plain holder for one playlist video, filled field by field and read back unchanged.
 */
package com.norvario.core.models;

/**
 * One video of a YouTube playlist feed.
 */
public class YouTubePlaylistModel {
    /**
     * All four start null; videoID and thumbURL are stored as given, and nothing here builds a
     * watch or image URL from them.
     */
    private String title, description, thumbURL, videoID;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }
}
