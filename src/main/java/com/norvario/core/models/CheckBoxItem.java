package com.norvario.core.models;

/**
 * One option of a multiple-select drop down: its text and whether it is ticked (unticked at first).
 */
public class CheckBoxItem {
    /**
     * The title is fixed when the item is made; only the tick changes.
     */
    private final String title;
    private boolean checked = false;

    public CheckBoxItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
