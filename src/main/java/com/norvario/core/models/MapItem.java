/*
 * Holds everything shown for one map pin: text fields, pin style, sort keys, contact lists, image
 * URLs, dates, social handles, and free-form tag and extra maps, with the id and coordinates
 * passed on to MapMarker. Overrides give the marker layer a title, an HTML snippet, a colour name
 * and a search string, and getColorHex turns that colour name into an Android colour int. Items
 * order by start date but compare equal by their own fields. The nested value types are inner
 * classes, so each needs an enclosing MapItem instance to be created.
 */
package com.norvario.core.models;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

/**
 * The Comparable ordering uses only the start date, while equals looks at every field, so
 * compareTo can return 0 for items that are not equal.
 */
@SuppressWarnings("unused")
public class MapItem extends MapMarker implements Comparable<MapItem> {

    /**
     * String fields start empty rather than null, so the snippet and search text work on a freshly
     * built item.
     */
    private String address = "";
    private String title = "";
    private String subtitle = "";
    private String description = "";
    /**
     * A default PinType has an empty pinColor, which getColorHex maps to red.
     */
    private PinType mapPin = new PinType();
    private SortType primarySort = new SortType();
    private SortType secondarySort = new SortType();
    private String status = "";
    private boolean directions = false;
    /**
     * Lists start empty, so the count methods return 0 and the indexed getters throw until a
     * setter supplies data.
     */
    private Vector<LinkEntry> links = new Vector<>();
    private Vector<PhoneEntry> phoneList = new Vector<>();
    private Vector<EmailEntry> emailList = new Vector<>();
    private Vector<String> images = new Vector<>();
    private Vector<String> thumbs = new Vector<>();
    private boolean isFavorite = false;
    /**
     * Start and end default to 0, so a fresh item sorts ahead of any item with a positive start
     * date.
     */
    private Long startDate=(long)0;
    private Long endDate=(long)0;
    private String fbLink = "";
    private String twitHandle = "";
    private String pinID = "";
    /**
     * tags and extras take part in equals and hashCode like every other field here.
     */
    private HashMap<String, String> tags = new HashMap<>();
    private HashMap<String, String> extras = new HashMap<>();


    /**
     * Only id and coordinates are required; every other field keeps its default until set.
     */
    public MapItem(String id, double lat, double lon) {
        super(id, lat, lon);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PinType getMapPin() {
        return mapPin;
    }

    public void setMapPin(PinType mapPin) {
        this.mapPin = mapPin;
    }

    public SortType getPrimarySort() {
        return primarySort;
    }

    public void setPrimarySort(SortType primarySort) {
        this.primarySort = primarySort;
    }

    public SortType getSecondarySort() {
        return secondarySort;
    }

    public void setSecondarySort(SortType secondarySort) {
        this.secondarySort = secondarySort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDirections() {
        return directions;
    }

    public void setDirections(boolean directions) {
        this.directions = directions;
    }

    /**
     * Count and indexed getters go straight to the vector, so an index outside 0 to count minus 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public int getLinkCount() {
        return this.links.size();
    }

    public LinkEntry getLink(int i) {
        return this.links.get(i);
    }

    public int getPhoneCount(){
        return this.phoneList.size();
    }

    public PhoneEntry getPhoneEntry(int i){
        return this.phoneList.get(i);
    }

    public int getEmailCount(){
        return this.emailList.size();
    }

    public EmailEntry getEmailEntry(int i){
        return this.emailList.get(i);
    }

    public int getImageCount(){
        return this.images.size();
    }

    public String getImageUrl(int i){
        return this.images.get(i);
    }

    /**
     * Falls back to the full image when there is no thumbnail at i: with three images and one
     * thumb, i = 2 throws inside the try, the trace is printed, and images.get(2) is returned.
     */
    public String getThumbUrl(int i){
        String pin = "";
        try{
            pin = this.thumbs.get(i);
        }catch(Exception e){
            e.printStackTrace();
            pin = this.images.get(i);
        }
        return pin;
    }

    /**
     * Vector and map getters return the held object and setters store the caller's, so edits on
     * either side show up in this item.
     */
    public Vector<LinkEntry> getLinks() {
        return links;
    }

    public void setLinks(Vector<LinkEntry> links) {
        this.links = links;
    }

    public Vector<PhoneEntry> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(Vector<PhoneEntry> phoneList) {
        this.phoneList = phoneList;
    }

    public Vector<EmailEntry> getEmailList() {
        return emailList;
    }

    public void setEmailList(Vector<EmailEntry> emailList) {
        this.emailList = emailList;
    }

    public Vector<String> getImages() {
        return images;
    }

    public void setImages(Vector<String> images) {
        this.images = images;
    }

    public Vector<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(Vector<String> thumbs) {
        this.thumbs = thumbs;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Flips the flag and returns the new value; false becomes true and true is returned.
     */
    public boolean switchFavorite(){
        this.isFavorite = !this.isFavorite;
        return this.isFavorite;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getFbLink() {
        return fbLink;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public String getTwitHandle() {
        return twitHandle;
    }

    public void setTwitHandle(String twitHandle) {
        this.twitHandle = twitHandle;
    }

    public String getPinID() {
        return pinID;
    }

    public void setPinID(String pinID) {
        this.pinID = pinID;
    }

    public HashMap<String, String> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public String getPrettyPrintSnippet() {
        // Builds an HTML fragment. A field is skipped when it is null or made only of spaces;
        // other whitespace still counts as text. Each included line ends with <br/>, and the
        // Lat/Long line always comes last with no break after it. For description "Park" and
        // address "  ", the result is "<b>Description: </b>Park<br/><b>Lat/Long: </b>" followed by
        // lat, a comma and a space, then lon.
        String details = "";
        details += (this.getDescription() != null && !this.getDescription().replaceAll(" ", "").equals("") ?
                "<b>Description: </b>" + this.getDescription() +"<br/>" : "");
        details += (this.getAddress() != null && !this.getAddress().replaceAll(" ", "").equals("") ?
                "<b>Address: </b>" + this.getAddress() + "<br/>" : "");
        details += "<b>Lat/Long: </b>" + this.getLat() + ", " + this.getLon();

        return details;
    }

    @Override
    public int compareTo(MapItem o) {
        // Ascending by start date through Long.compareTo, so 0 sorts before 1000 and equal dates
        // compare as 0.
        return this.getStartDate().compareTo(o.getStartDate());
    }

    @Override
    public String getColor() {
        // Red is used only when mapPin is null; a pin with an empty colour returns the empty
        // string here.
        String pinColor = "red";

        if(this.mapPin != null){
            pinColor = this.mapPin.pinColor;
        }

        return pinColor;
    }

    public int getColorHex(){
        // Names match exactly and case-sensitively, so "Blue" or "" fall to the default red. Four
        // names map to hex strings parsed by Color.parseColor, and the rest map to Color
        // constants.
        switch(this.getColor()){
            case "blue":
                return Color.BLUE;
            case "green":
                return Color.GREEN;
            case "yellow":
                return Color.YELLOW;
            case "orange":
                return Color.parseColor("#ffa500");
            case "red":
                return Color.RED;
            case "pink":
                return Color.parseColor("#FFC0CB");
            case "purple":
                return Color.parseColor("#800080");
            case "gray":
                return Color.GRAY;
            case "brown":
                return Color.parseColor("#8b4513");
            case "black":
                return Color.BLACK;
            default:
                return Color.RED;
        }
    }

    @Override
    public String getSearchFields() {
        // Joins title, address, subtitle and description with single spaces plus a trailing space,
        // without changing case. Id, coordinates, status and tags are not included.
        String filter = "";
        filter += this.title + " " + this.address + " " + this.subtitle +
                " " + this.description + " ";

        return filter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapItem)) return false;
        MapItem mapItem = (MapItem) o;
        // Compares only fields declared in this class, not the id or coordinates held by
        // MapMarker, so two items at different places with identical details are equal.
        return isDirections() == mapItem.isDirections() &&
                isFavorite() == mapItem.isFavorite() &&
                Objects.equals(getAddress(), mapItem.getAddress()) &&
                Objects.equals(getTitle(), mapItem.getTitle()) &&
                Objects.equals(getSubtitle(), mapItem.getSubtitle()) &&
                Objects.equals(getDescription(), mapItem.getDescription()) &&
                Objects.equals(getMapPin(), mapItem.getMapPin()) &&
                Objects.equals(getPrimarySort(), mapItem.getPrimarySort()) &&
                Objects.equals(getSecondarySort(), mapItem.getSecondarySort()) &&
                Objects.equals(getStatus(), mapItem.getStatus()) &&
                Objects.equals(getLinks(), mapItem.getLinks()) &&
                Objects.equals(getPhoneList(), mapItem.getPhoneList()) &&
                Objects.equals(getEmailList(), mapItem.getEmailList()) &&
                Objects.equals(getImages(), mapItem.getImages()) &&
                Objects.equals(getThumbs(), mapItem.getThumbs()) &&
                Objects.equals(getStartDate(), mapItem.getStartDate()) &&
                Objects.equals(getEndDate(), mapItem.getEndDate()) &&
                Objects.equals(getFbLink(), mapItem.getFbLink()) &&
                Objects.equals(getTwitHandle(), mapItem.getTwitHandle()) &&
                Objects.equals(getPinID(), mapItem.getPinID()) &&
                Objects.equals(getTags(), mapItem.getTags()) &&
                Objects.equals(getExtras(), mapItem.getExtras());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, keeping the two consistent. Since all of them are
        // mutable, changing one, even through switchFavorite, changes the hash of an item already
        // stored in a hash-based collection.
        return Objects.hash(getAddress(), getTitle(), getSubtitle(), getDescription(), getMapPin(),
                getPrimarySort(), getSecondarySort(), getStatus(), isDirections(), getLinks(), getPhoneList(),
                getEmailList(), getImages(), getThumbs(), isFavorite(), getStartDate(), getEndDate(),
                getFbLink(), getTwitHandle(), getPinID(), getTags(), getExtras());
    }

    /**
     * Pin style; pinColor holds the colour name read by getColor and getColorHex.
     */
    public class PinType implements Serializable {

        public String title = "";
        public String pinColor = "";

        /**
         * Value equality on title and pinColor lets MapItem.equals and hashCode compare pins by
         * content rather than identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PinType)) return false;
            PinType pinType = (PinType) o;
            return Objects.equals(title, pinType.title) &&
                    Objects.equals(pinColor, pinType.pinColor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, pinColor);
        }
    }

    /**
     * Name and value pair used for both primarySort and secondarySort.
     */
    public class SortType implements Serializable {

        public String name = "";
        public String value = "";

        /**
         * Content equality on name and value, so two separately built sort keys with the same
         * strings count as the same.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SortType)) return false;
            SortType sortType = (SortType) o;
            return Objects.equals(name, sortType.name) &&
                    Objects.equals(value, sortType.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, value);
        }
    }

    /**
     * One labelled phone number; equality and hashing use both name and number, so the same number
     * under another label differs.
     */
    public class PhoneEntry implements Serializable {
        public String name = "";
        public String number = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PhoneEntry)) return false;
            PhoneEntry that = (PhoneEntry) o;
            return Objects.equals(name, that.name) &&
                    Objects.equals(number, that.number);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, number);
        }
    }

    /**
     * One labelled email address, compared by both name and address.
     */
    public class EmailEntry implements Serializable {
        public String name = "";
        public String email = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof EmailEntry)) return false;
            EmailEntry that = (EmailEntry) o;
            return Objects.equals(name, that.name) &&
                    Objects.equals(email, that.email);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, email);
        }
    }

    /**
     * One labelled link, compared by both name and link text; the links vector relies on this when
     * MapItem.equals compares lists.
     */
    public class LinkEntry implements Serializable{
        public String name = "";
        public String link = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LinkEntry)) return false;
            LinkEntry linkEntry = (LinkEntry) o;
            return Objects.equals(name, linkEntry.name) &&
                    Objects.equals(link, linkEntry.link);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, link);
        }
    }
}
