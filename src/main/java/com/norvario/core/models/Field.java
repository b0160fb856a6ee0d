/*
 * Describes one input field through a title, integer settings such as type, min, max and length,
 * autofill and ID strings, and two element lists. setUp is the only behaviour: it marks a required
 * field by adding an asterisk to its title.
 */
package com.norvario.core.models;

import java.util.Locale;
import java.util.Vector;

public class Field {
    private String title;
    private int type, subtype, multi,
            max, min, optional, length, intOnly;
    private String autoFill, fieldID;
    /**
     * Starts empty; addElements appends to this Vector while setElements replaces it with the
     * caller's instance.
     */
    private Vector<String> elements = new Vector<>();
    private Vector<Element> specElements = new Vector<>();

    public Field() {

    }

    public void addElements(Vector<String> elems) {
        elements.addAll(elems);
    }

    public void setFieldID(String id) {
        fieldID = id;
    }

    public void setAutoFill(String autofill) {
        autoFill = autofill;
    }

    public void setMax(int m) {
        max = m;
    }

    public void setMin(int m) {
        min = m;
    }

    public void setIntOnly(int i) {
        intOnly = i;
    }

    public void setLength(int l) {
        length = l;
    }

    public void setSubtype(int t) {
        subtype = t;
    }

    public void setMulti(int m) {
        multi = m;
    }

    public void setOptional(int o) {
        optional = o;
    }

    public void setType(int t) {
        type = t;
    }

    public int getType() {
        return this.type;
    }

    public Vector<String> getElements() {
        return elements;
    }

    public void setElements(Vector<String> l) {
        elements = l;
    }

    public Vector<Element> getSpecElements() {
        return specElements;
    }

    public void setSpecElements(Vector<Element> l) {
        specElements = l;
    }

    public String getFieldID() {
        return fieldID;
    }

    public String getAutoFill() {
        return autoFill;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getIntOnly() {
        return intOnly;
    }

    public int getLength() {
        return length;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getMulti() {
        return multi;
    }

    public int getOptional() {
        return optional;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A field counts as required when optional is 0; then an asterisk is appended unless the title
     * already ends with one, so "Name" becomes "Name*" and a second call leaves it unchanged. The
     * title must be non-null whenever optional is 0, while other values skip the title check.
     */
    public void setUp() {
        if (getOptional() == 0 && !getTitle().toLowerCase(Locale.ENGLISH).endsWith("*"))
            setTitle(getTitle() + "*");
    }
}
