/*
 * Groups a user's personal info entries into six separate InfoItem lists, each with get, set, add
 * and remove accessors. isEmpty, equals and hashCode look at the six lists together and compare
 * them by content and order through Vector's own equals and hashCode. The add and remove methods
 * change whichever list is currently held, which may be one a caller passed in through a setter.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

public class MyInfoData implements Serializable {

    /**
     * Each list starts empty. Only importantNoItems is treated as possibly null by isEmpty; the
     * other five are dereferenced there directly, so setting one of them to null makes isEmpty
     * throw NullPointerException.
     */
    private Vector<InfoItem> familyItems = new Vector<InfoItem>();
    private Vector<InfoItem> medicalItems = new Vector<InfoItem>();
    private Vector<InfoItem> insuranceItems = new Vector<InfoItem>();
    private Vector<InfoItem> outOfTownItems = new Vector<InfoItem>();
    private Vector<InfoItem> locationItems = new Vector<InfoItem>();
    private Vector<InfoItem> importantNoItems = new Vector<InfoItem>();

    /**
     * All six lists are consulted here. A null importantNoItems list counts as empty.
     */
    public boolean isEmpty() {
        return familyItems.isEmpty() && medicalItems.isEmpty() && insuranceItems.isEmpty() && outOfTownItems.isEmpty() && locationItems.isEmpty()
                && (importantNoItems == null || importantNoItems.isEmpty());
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if (!(other instanceof MyInfoData )) return false;
        MyInfoData that = (MyInfoData ) other;

        // Each list is checked with null in mind: both null counts as equal and one null as
        // unequal. Otherwise Vector.equals compares sizes and then each InfoItem pair in order, so
        // the same items in a different order are unequal.
        if(getFamilyItems() != null ? !getFamilyItems().equals(that.getFamilyItems()) : that.getFamilyItems() != null) return false;
        if(getMedicalItems() != null ? !getMedicalItems().equals(that.getMedicalItems()) : that.getMedicalItems() != null) return false;
        if(getInsuranceItems() != null ? !getInsuranceItems().equals(that.getInsuranceItems())
                : that.getInsuranceItems() != null) return false;
        if(getOutOfTownItems() != null ? !getOutOfTownItems().equals(that.getOutOfTownItems())
                : that.getOutOfTownItems() != null) return false;
        if(getLocationItems() != null ? !getLocationItems().equals(that.getLocationItems())
                : that.getLocationItems() != null) return false;
        return getImportantNoItems() != null ? getImportantNoItems().equals(that.getImportantNoItems())
                : that.getImportantNoItems() == null;
    }

    @Override
    public int hashCode() {
        // Folds the six lists with a multiplier of 31, using 0 for a null list. With all six lists
        // empty, each contributes the List hashCode of 1, giving 1, 32, 993, 30784, 954305 and
        // finally 29583456.
        int result = getFamilyItems() != null ? getFamilyItems().hashCode() : 0;
        result = 31 * result + (getMedicalItems() != null ? getMedicalItems().hashCode() : 0);
        result = 31 * result + (getInsuranceItems() != null ? getInsuranceItems().hashCode() : 0);
        result = 31 * result + (getOutOfTownItems() != null ? getOutOfTownItems().hashCode() : 0);
        result = 31 * result + (getLocationItems() != null ? getLocationItems().hashCode() : 0);
        result = 31 * result + (getImportantNoItems() != null ? getImportantNoItems().hashCode() : 0);
        return result;
    }

    public Vector<InfoItem> getFamilyItems() {
        return familyItems;
    }

    public void setFamilyItems(Vector<InfoItem> familyItems) {
        this.familyItems = familyItems;
    }

    /**
     * Duplicates are allowed, so the same item added twice appears twice. A null list from
     * setFamilyItems makes this throw NullPointerException.
     */
    public void addFamilyItem(InfoItem item){
        this.familyItems.add(item);
    }

    /**
     * Removes only the first element that InfoItem.equals matches, and does nothing when none
     * matches.
     */
    public void removeFamilyItem(InfoItem item){
        this.familyItems.remove(item);
    }

    public Vector<InfoItem> getMedicalItems() {
        return medicalItems;
    }

    public void setMedicalItems(Vector<InfoItem> medicalItems) {
        this.medicalItems = medicalItems;
    }

    /**
     * The other five categories follow the same add and remove rules as the family list.
     */
    public void addMedicalItem(InfoItem item){
        this.medicalItems.add(item);
    }

    public void removeMedicalItem(InfoItem item){
        this.medicalItems.remove(item);
    }

    public Vector<InfoItem> getInsuranceItems() {
        return insuranceItems;
    }

    public void setInsuranceItems(Vector<InfoItem> insuranceItems) {
        this.insuranceItems = insuranceItems;
    }

    public void addInsuranceItem(InfoItem item){
        this.insuranceItems.add(item);
    }

    public void removeInsuranceItem(InfoItem item){
        this.insuranceItems.remove(item);
    }

    public Vector<InfoItem> getOutOfTownItems() {
        return outOfTownItems;
    }

    public void setOutOfTownItems(Vector<InfoItem> outOfTownItems) {
        this.outOfTownItems = outOfTownItems;
    }

    public void addOutOfTownItem(InfoItem item){
        this.outOfTownItems.add(item);
    }

    public void removeOutOfTownItem(InfoItem item){
        this.outOfTownItems.remove(item);
    }

    public Vector<InfoItem> getLocationItems() {
        return locationItems;
    }

    public void setLocationItems(Vector<InfoItem> locationItems) {
        this.locationItems = locationItems;
    }

    public void addLocationItem(InfoItem item){
        this.locationItems.add(item);
    }

    public void removeLocationItem(InfoItem item){
        this.locationItems.remove(item);
    }

    public Vector<InfoItem> getImportantNoItems() {
        return importantNoItems;
    }

    public void setImportantNoItems(Vector<InfoItem> importantNoItems) {
        this.importantNoItems = importantNoItems;
    }

    /**
     * Unlike isEmpty, these two methods do not guard against a null importantNoItems list.
     */
    public void addImportantNoItem(InfoItem item){
        this.importantNoItems.add(item);
    }

    public void removeImportantNoItem(InfoItem item){
        this.importantNoItems.remove(item);
    }
}
