package com.norvario.core.models;

import java.util.Vector;

/**
 * One field of the conference attendee profile. The feed gives the type as text ("3" is a
 * multi-picker with elements); it is kept as a number, and text that is not a number is refused.
 */
public class ConferenceProfileField {
    private String title, subtype, fieldID;
    private int type;
    private boolean required = false;
    /**
     * Starts empty, not null, so a field with no elements has an empty list.
     */
    private Vector<String> elements = new Vector<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    /**
     * @throws NumberFormatException when the type is not a whole number
     */
    public void setType(String type) {
        // Trimmed so " 3 " parses as 3. A null type throws NullPointerException, and the stored
        // type is unchanged when parsing fails.
        this.type = Integer.parseInt(type.trim());
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setFieldID(String fieldID) {
        this.fieldID = fieldID;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setElements(Vector<String> elements) {
        this.elements = elements;
    }
}
