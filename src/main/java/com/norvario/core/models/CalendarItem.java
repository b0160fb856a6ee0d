/*
 * Holds one calendar event for display: its dates, location, contact lists, images, tags and
 * social links. The date setters parse a string or take a Date. They then fill the day, month-name
 * and year strings and the millisecond start or end time from a Calendar in the default zone. The
 * list fields start null, so setPhone, setEmail, setLinks, setImages and setTags must run before
 * the matching add methods. getDetails flattens the phone, email, link and social fields into one
 * headed list of DetailItem rows, and CalendarTitleItem reuses the class as a title-only row
 * marked by style 1.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarItem implements Serializable {

    // Calendar Title Item
    public class CalendarTitleItem extends CalendarItem implements Serializable {
        /**
         * Being a non-static inner class, it can only be created through an enclosing
         * CalendarItem, as in outer.new CalendarTitleItem(title); style 1 sets it apart from
         * ordinary items.
         */
        public CalendarTitleItem(String title) {
            this.title = title;
            this.style = 1;
        }
    }

    private String eventID;
    protected String title = "";
    private boolean directions = false;
    /**
     * Stays -1 for ordinary events and is set to 1 by CalendarTitleItem; setStyle can overwrite
     * either value.
     */
    protected int style = -1;
    private Date startDate;
    private String htmlLink;
    private Date endDate;
    /**
     * Latitude and longitude are longs, so only whole values are held, and setLatLong and the
     * single setters take longs as well.
     */
    private long latitude;
    private long longitude;
    private String description = "";
    private String day = "";
    private String month = "";
    private String year = "";
    private long startTime;
    private long endTime;
    private String address;
    /**
     * The phone, email, links, images and tags lists are not created here, so each needs its
     * setter called before any add method uses it.
     */
    private ArrayList<DetailItem> phone;
    private ArrayList<DetailItem> email;
    private ArrayList<DetailItem> links;
    private ArrayList<String> images;
    private ArrayList<OCVPair<String, String>> tags;
    private String subtitle;
    private String facebookLink;
    private String twitterHandle;
    private String category;
    private OCVPair<String, String> type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    /**
     * Takes milliseconds since the epoch; DateFormat.format accepts the Number and renders it in
     * the default time zone as an English weekday, two-digit day, short month and four-digit year.
     */
    public static String formatEpochTime(long timeStamp) {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
        return fmt.format(timeStamp);
    }

    // dateMode 1: date with time of day, 2: date only; other values leave the item unchanged
    public void setStartDate(String date, int dateMode) {

        // A parse failure in either mode falls back to the current time instead of throwing, so a
        // bad string yields today's day, month and year.
        Calendar cal = Calendar.getInstance();

        if (dateMode == 1) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH);
            try {
                this.startDate = fmt.parse(date);
            } catch (Exception e) {
                this.startDate = new Date();
            }
            cal.setTime(this.startDate);
            // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 that expandMonth
            // expects; for example MONTH 0 becomes 1, then "January".
            month = expandMonth(cal.get(Calendar.MONTH) + 1);
            day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
            year = Integer.toString(cal.get(Calendar.YEAR));
            this.startTime = cal.getTimeInMillis();
        }
        else if (dateMode == 2) {
            // The date-only pattern gives midnight of that day in the default zone, which is the
            // instant startTime then holds.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy MM dd", Locale.ENGLISH);
            try {
                this.startDate = fmt.parse(date);
            } catch (Exception e) {
                this.startDate = new Date();
            }
            cal.setTime(this.startDate);
            month = expandMonth(cal.get(Calendar.MONTH) + 1);
            day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
            year = Integer.toString(cal.get(Calendar.YEAR));
            this.startTime = cal.getTimeInMillis();
        }
    }

    /**
     * Derives day, month, year and startTime the same way as the string form, only without
     * parsing.
     */
    public void setStartDate(Date date) {
        this.startDate = date;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.startDate);
        month = expandMonth(cal.get(Calendar.MONTH) + 1);
        day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        year = Integer.toString(cal.get(Calendar.YEAR));
        this.startTime = cal.getTimeInMillis();
    }

    public Date getStartDate() {
        return this.startDate;
    }

    /**
     * Changes only endDate and endTime, so day, month and year keep describing the start; a mode
     * other than 1 or 2 leaves both untouched.
     */
    public void setEndDate(String date, int dateMode) {

        Calendar cal = Calendar.getInstance();


        if (dateMode == 1) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH);
            try {
                this.endDate = fmt.parse(date);
            } catch (Exception e) {
                this.endDate = new Date();
            }
            cal.setTime(this.endDate);
            this.endTime = cal.getTimeInMillis();
        }
        else if (dateMode == 2) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy MM dd", Locale.ENGLISH);
            try {
                this.endDate = fmt.parse(date);
            } catch (Exception e) {
                this.endDate = new Date();
            }
            cal.setTime(this.endDate);
            this.endTime = cal.getTimeInMillis();
        }
    }

    public void setEndDate(Date date) {
        this.endDate = date;
        // A null date clears endDate but leaves the previous endTime in place.
        if (this.endDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.endDate);
            this.endTime = cal.getTimeInMillis();
        }
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        this.getDetails().add(new DetailItem(DetailItem.DetailType.FACEBOOK, facebookLink));
        // getDetails reads this field each time it runs to decide whether to add the Facebook row.
        this.facebookLink = facebookLink;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<DetailItem> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<DetailItem> phone) {
        this.phone = phone;
    }

    public ArrayList<DetailItem> getEmails() {
        return email;
    }

    /**
     * Each entry pairs the shown text with its link inside an OCVPair, and the email list must
     * already be set through setEmail.
     */
    public void addEmail(String email, String link) {
        this.email.add(new DetailItem(DetailItem.DetailType.EMAIL, new OCVPair<String, String>(email, link)));
    }

    public void addPhone(String phone, String link) {
        this.phone.add(new DetailItem(DetailItem.DetailType.PHONE, new OCVPair<String, String>(phone, link)));
    }

    /**
     * The same string serves as both the shown text and the target of the pair.
     */
    public void addLink(String link) {
        this.links.add(new DetailItem(DetailItem.DetailType.LINK, new OCVPair<String, String>(link, link)));
    }

    public void addImage(String link) {
        this.images.add(link);
    }

    public ArrayList<OCVPair<String, String>> getTags() {
        return tags;
    }

    public void setTags(ArrayList<OCVPair<String, String>> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setLatLong(long lat, long lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    /**
     * The returned pair holds longitude first and latitude second.
     */
    public OCVPair<Long, Long> getLatLong() {
        return new OCVPair<>(Long.valueOf(longitude), Long.valueOf(latitude));
    }

    public long getLatitude() {
        return latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public boolean isDirections() {
        return directions;
    }

    public void setDirections(boolean directions) {
        this.directions = directions;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(ArrayList<DetailItem> email) {
        this.email = email;
    }

    /**
     * The tags list must already be set through setTags.
     */
    public void addTag(String key, String value) {
        this.tags.add(new OCVPair(key, value));
    }

    public ArrayList<DetailItem> getLinks() {
        return links;
    }

    public OCVPair<String, String> getType() {
        return type;
    }

    public void setType(String key, String value) {
        this.type = new OCVPair<>(key, value);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Builds a new list on every call, giving each non-empty group a HEADER row followed by its
     * entries, in the order phone, email, links, then social media. Example: one phone entry, no
     * emails or links and a Twitter handle give HEADER Phone, the phone row, HEADER Social Media,
     * then TWITTER.
     */
    public ArrayList<DetailItem> getDetails() {
        ArrayList<DetailItem> details = new ArrayList<>();

        if (this.phone != null && this.phone.size() > 0) {

            details.add(new DetailItem(DetailItem.DetailType.HEADER, "Phone"));
            details.addAll(this.phone);
        }

        if (this.email != null && this.email.size() > 0) {

            details.add(new DetailItem(DetailItem.DetailType.HEADER, "Email"));
            details.addAll(this.email);
        }

        if (this.links != null && this.links.size() > 0) {

            details.add(new DetailItem(DetailItem.DetailType.HEADER, "Links"));
            details.addAll(this.links);
        }

        // One Social Media header covers both services and is added if either value is non-empty;
        // the Twitter row then comes before the Facebook row.
        if ((this.twitterHandle != null && !this.twitterHandle.equals(""))
                || (this.facebookLink != null && !this.facebookLink.equals(""))) {

            details.add(new DetailItem(DetailItem.DetailType.HEADER, "Social Media"));
        }

        if (this.twitterHandle != null && !this.twitterHandle.equals("")) {
            details.add(new DetailItem(DetailItem.DetailType.TWITTER, this.twitterHandle));
        }

        if (this.facebookLink != null && !this.facebookLink.equals("")) {
            details.add(new DetailItem(DetailItem.DetailType.FACEBOOK, this.facebookLink));
        }

        return details;
    }

    public void setLinks(ArrayList<DetailItem> links) {
        this.links = links;
    }

    public String getHtmlLink() {
        return htmlLink;
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    /**
     * Maps 1 to 11 to month names, and every other value returns "December", including 12 but also
     * 0 or 13.
     */
    public String expandMonth(int monthNumber) {
        switch (monthNumber) {
            case 1:
                return "January";
            case 2:
                return "February";
            case 3:
                return "March";
            case 4:
                return "April";
            case 5:
                return "May";
            case 6:
                return "June";
            case 7:
                return "July";
            case 8:
                return "August";
            case 9:
                return "September";
            case 10:
                return "October";
            case 11:
                return "November";
            default:
                return "December";
        }
    }
}
