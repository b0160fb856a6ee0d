package com.norvario.core.features.notes;

import java.io.Serializable;

/**
 * One saved note of the "Notes"/"MyNotes" cache: its title, description and the "Last Edited"
 * line shown under it.
 */
public class NotesItem implements Serializable {

    /**
     * A fixed UID keeps cached notes readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;
    /**
     * Kept as the text that is shown; it is never parsed.
     */
    private String time;

    public NotesItem(String title, String desc, String time) {
        this.title = title;
        this.desc = desc;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }
}
