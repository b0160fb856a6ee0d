package com.norvario.core.models;

import java.io.Serializable;

/**
 * A checklist row. type 0 is a section header, type 1 a tickable item. Serializable because the
 * checklist caches its items to keep their ticks.
 */
public class ChecklistItem implements Serializable {
    private String title;
    private String description;
    private String units;
    /**
     * Defaults to 0, so an item whose type is never set is a header.
     */
    private int type = 0;
    /**
     * The tick is serialized with the item, so a cached list restores it.
     */
    private boolean checked = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * description and units can only be set here; nothing in this class reads them.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
