/*
 * Plain holder for one social media feed entry; the setters store values as given, with no parsing
 * or checks.
 */
package com.norvario.core.models;

/**
 * One entry of a social media feed ({"id","title","type","message"}); message holds the link.
 */
public class SocialMediaItem {
    /**
     * All four stay null until set, so reading an entry whose feed lacked a key gives null.
     */
    private String id, title, type, message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
