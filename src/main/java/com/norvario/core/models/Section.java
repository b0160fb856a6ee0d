package com.norvario.core.models;

import java.util.Vector;

/**
 * A titled group of form fields, kept in the order they were added.
 */
public class Section {
    private String title;
    private Vector<Field> fields = new Vector<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live vector, not a copy; addField appends at the end, so fields keep insertion
     * order.
     */
    public Vector<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }
}
