/*
 * Holds one map point of interest beyond the position kept by MapMarker: display text, a pin
 * colour, two sort keys, links, phone and email entries, image and thumbnail URLs, a favourite
 * flag, a start and end date, and free-form tag and extra maps. Five small non-static inner value
 * classes carry the named string pairs, and each defines equals and hashCode over its two strings.
 * That lets MapItem2's own equals and hashCode compare whole lists and pins by content. Map code
 * reads the pin through getColor and getColorHex, searches through getSearchFields, builds popups
 * through getPrettyPrintSnippet, and orders items by start date through compareTo.
 */
package com.norvario.core.models;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

/**
 * Getters for the list and map fields hand back the live collections, so a caller that adds to or
 * clears them changes this item and its equals and hashCode results.
 */
public class MapItem2 extends MapMarker implements Comparable<MapItem2> {

    private String address = "";
    private String title = "";
    private String subtitle = "";
    private String description = "";

    private PinType mapPin = new PinType();
    /**
     * Both sort keys start as empty name/value pairs; they take part in equals and hashCode only
     * and are not used by compareTo here.
     */
    private SortType primarySort = new SortType(), secondarySort = new SortType();

    private String status = "";
    private boolean directions = false;

    private Vector<LinkEntry> links= new Vector<LinkEntry>();
    private Vector<PhoneEntry> phoneList = new Vector<PhoneEntry>();
    private Vector<EmailEntry> emailList = new Vector<EmailEntry>();
    private Vector<String> images = new Vector<String>();
    private Vector<String> thumbs = new Vector<String>();

    private boolean isFavorite = false;

    /**
     * These are boxed Longs defaulting to 0; compareTo unboxes startDate, so a null passed to
     * setStartDate makes ordering throw NullPointerException.
     */
    private Long startDate = 0L, endDate = 0L;

    //Social things

    private String fbLink = "";
    private String twitHandle = "";

    private String pinID = "";
    /**
     * tags and extras are compared as whole maps in equals, so two items differ if either map
     * differs in any key or value.
     */
    private HashMap<String, String> tags = new HashMap<String, String>();
    private HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * The t argument goes only to MapMarker; this class's own title field stays empty until
     * setTitle, and the overridden getTitle returns that field.
     */
    public MapItem2(String t, double lat, double lng) {super(t, lat, lng);}

    /**
     * Being non-static, each entry class needs an enclosing MapItem2 to be created, as in item.new
     * LinkEntry(). Both strings start empty rather than null, and Objects.equals still tolerates
     * nulls assigned later.
     */
    public class LinkEntry implements Serializable {
        public String name = "", link = "";

        @Override
        public boolean equals(Object other) {
            if(this == other) return true;
            if (!(other instanceof LinkEntry )) return false;
            LinkEntry that = (LinkEntry ) other;
            // Compare the data members and return accordingly
            return Objects.equals(name, that.name) && Objects.equals(link, that.link);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, link);
        }
    }

    public class PhoneEntry implements Serializable {
        public String name = "", number = "";
        @Override
        public boolean equals(Object other) {
            if(this == other) return true;
            if (!(other instanceof PhoneEntry )) return false;
            PhoneEntry that = (PhoneEntry ) other;
            // Compare the data members and return accordingly
            return Objects.equals(name, that.name) && Objects.equals(number, that.number);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, number);
        }
    }

    public class EmailEntry implements Serializable {
        public String name = "", email = "";

        @Override
        public boolean equals(Object other) {
            if(this == other) return true;
            if (!(other instanceof EmailEntry )) return false;
            EmailEntry that = (EmailEntry ) other;
            // Compare the data members and return accordingly
            return Objects.equals(name, that.name) && Objects.equals(email, that.email);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, email);
        }
    }

    /**
     * Holds one sort key as a name and its value; equality is on both strings.
     */
    public class SortType implements Serializable {
        public String name = "", value = "";
        @Override
        public boolean equals(Object other) {
            if(this == other) return true;
            if (!(other instanceof SortType )) return false;
            SortType that = (SortType ) other;
            // Compare the data members and return accordingly
            return Objects.equals(name, that.name) && Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, value);
        }
    }

    /**
     * pinColor is the lowercase colour word that getColorHex maps to an ARGB int; the empty
     * default falls through to red.
     */
    public class PinType implements Serializable {
        public String title = "", pinColor = "";

        @Override
        public boolean equals(Object other) {
            if(this == other) return true;
            if (!(other instanceof PinType )) return false;
            PinType that = (PinType ) other;
            // Compare the data members and return accordingly
            return Objects.equals(title, that.title) && Objects.equals(pinColor, that.pinColor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, pinColor);
        }
    }

    //region Accessors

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
     * The count and index accessors read the live Vectors; an index outside 0..count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getLinkCount() {return links.size(); }

    public LinkEntry getLink(int i) {return links.get(i); }

    public int getPhoneCount() {return phoneList.size(); }

    public PhoneEntry getPhoneEntry(int i) {return phoneList.get(i); }

    public int getEmailCount() {return emailList.size(); }

    public EmailEntry getEmailEntry(int i) {return emailList.get(i); }

    public int getImageCount() {return images.size(); }

    public String getImageUrl(int i) {return images.get(i); }

    /**
     * Thumbnails are matched to images by position. When thumbs has no entry at i, the exception
     * is caught and the full image URL at the same index is returned; for example, with 1 thumb
     * and 3 images, getThumbUrl(2) yields images.get(2). If images also lacks index i, that second
     * exception propagates to the caller.
     */
    public String getThumbUrl(int i) {
        String thumbUrl;
        try {
            thumbUrl = thumbs.get(i);
        }
        catch(Exception ex) {
            //If the Thumbnail isn't set for some reason, fallback to the image path.
            ex.printStackTrace();
            thumbUrl = images.get(i);
        }
        return thumbUrl;
    }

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
     * Flips the flag and returns the new value, so the first call on a new item returns true.
     */
    public boolean switchFavorite() {
        isFavorite = !isFavorite;
        return isFavorite;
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

    //endregion

    @Override
    public String getPrettyPrintSnippet() {
        // The description and address lines appear only when the value is non-null and not made up
        // only of spaces. replaceAll strips plain spaces only, so a value of just tabs or newlines
        // still prints. For example, an address of three spaces is left out.
        String descPretty = ((getDescription() != null && !getDescription().replaceAll(" ", "").equals("") ? ("<b>Description: </b>" + getDescription() + "<br/>") : ""));
        String addrPretty = ((getAddress() != null && !getAddress().replaceAll(" ", "").equals("") ? ("<b>Address: </b>" + getAddress() + "<br/>") : ""));

        // The position is always appended, using MapMarker's getLat and getLon, so the snippet is
        // never empty.
        return (descPretty + addrPretty + "<b>Lat/Long: </b>" + getLat() + ", " + getLon());
    }

    /**
     * Orders by start date alone, ascending; two items with the same start date compare as 0 even
     * when their other fields differ.
     */
    @Override
    public int compareTo(MapItem2 o) {
        return getStartDate().compareTo(o.getStartDate());
    }

    @Override
    public String getColor() {
        // A null pin yields "red"; otherwise the pin's colour string is returned as stored, which
        // may be empty.
        return ((mapPin != null) ? mapPin.pinColor : "red");
    }

    /**
     * Maps the colour word to an ARGB int through Color.parseColor, which gives a six-digit code
     * full alpha: "orange" becomes 0xFFFFA500. Matching is case-sensitive, so "red", an empty
     * string and any unlisted word all reach the default pure red. A null pinColor makes the
     * String switch throw NullPointerException.
     */
    public int getColorHex() {
        String color = getColor();

        switch (color) {
            case "orange":
                return Color.parseColor("#ffa500");
            case "yellow":
                return Color.parseColor("#ffff00");
            case "green":
                return Color.parseColor("#00ff00");
            case "blue":
                return Color.parseColor("#0000ff");
            case "brown":
                return Color.parseColor("#8b4513");
            case "purple":
                return Color.parseColor("#800080");
            case "pink":
                return Color.parseColor("#FFC0CB");
            case "gray":
                return Color.parseColor("#888888");
            case "black":
                return Color.parseColor("#000000");
            default:
                return Color.parseColor("#ff0000");
        }
    }

    @Override
    public String getSearchFields() {
        // Joins four text fields with single spaces plus a trailing space, so a filter can run a
        // substring match over one string; a null field appears as the text "null".
        return (title + " " + address + " " + subtitle + " " + description + " ");
    }

    /**
     * Compares every field this class declares, using the inner classes' equals for the pin, the
     * sort keys and the entry lists, and element order for every Vector. The position held by
     * MapMarker is not compared here.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if (!(other instanceof MapItem2 )) return false;
        MapItem2 that = (MapItem2 ) other;
        // Compare the data members and return accordingly
        return !(isDirections() != that.isDirections() || isFavorite() != that.isFavorite()) &&
                Objects.equals(getAddress(), that.getAddress()) &&
                Objects.equals(getTitle(), that.getTitle()) &&
                Objects.equals(getSubtitle(), that.getSubtitle()) &&
                Objects.equals(getDescription(), that.getDescription()) &&
                Objects.equals(getMapPin(), that.getMapPin()) &&
                Objects.equals(getPrimarySort(), that.getPrimarySort()) &&
                Objects.equals(getSecondarySort(), that.getSecondarySort()) &&
                Objects.equals(getStatus(), that.getStatus()) &&
                Objects.equals(getLinks(), that.getLinks()) &&
                Objects.equals(getPhoneList(), that.getPhoneList()) &&
                Objects.equals(getEmailList(), that.getEmailList()) &&
                Objects.equals(getImages(), that.getImages()) &&
                Objects.equals(getThumbs(), that.getThumbs()) &&
                Objects.equals(getStartDate(), that.getStartDate()) &&
                Objects.equals(getEndDate(), that.getEndDate()) &&
                Objects.equals(getFbLink(), that.getFbLink()) &&
                Objects.equals(getTwitHandle(), that.getTwitHandle()) &&
                Objects.equals(getPinID(), that.getPinID()) &&
                Objects.equals(getTags(), that.getTags()) &&
                Objects.equals(getExtras(), that.getExtras());
    }

    /**
     * Hashes the same fields that equals compares, so equal items give equal hashes. Mutating any
     * list or map changes the hash, so an item should not be changed while it is a key in a
     * hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getAddress(), getTitle(), getSubtitle(), getDescription(), getMapPin(), getPrimarySort(), getSecondarySort(), getStatus(), isDirections(), getLinks(), getPhoneList(), getEmailList(), getImages(), getThumbs(), isFavorite(), getStartDate(), getEndDate(), getFbLink(), getTwitHandle(), getPinID(), getTags(), getExtras());
    }
}
