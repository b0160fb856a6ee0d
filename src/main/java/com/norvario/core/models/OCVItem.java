/*
 * Holds one display item for the app's lists, gathering content text, image links, social
 * identifiers, contact details, dates, per-language title and body text, and action buttons in one
 * serializable object. The no-argument constructor sets each string field it touches to empty and
 * each collection to empty. The other two constructors call it first, so those fields are non-null
 * before a source record is copied in. Remaining values arrive through setters. Translations live
 * in two maps keyed by the language codes defined here, filled in pairs so one code gives both a
 * title and a body. equals and hashCode cover exactly the same fields, so they stay consistent
 * with each other.
 */
package com.norvario.core.models;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class OCVItem implements Serializable{

    public static String ITEM_TAG = "ocvitem";

    /**
     * Values for type; a new item's type is 0, so it counts as ITEM until setType changes it.
     */
    public final static int ITEM = 0;
    public final static int HEADER = 1;

    private int type;
    private boolean showButton;
    /**
     * hasButton reads showButton, not this list; the blog constructor sets both, while anything
     * adding buttons through addButton must also call setShowButton for hasButton to report them.
     */
    private ArrayList<ButtonObject> buttons;

    private String inmateID;
    private String custodyStatus;
    /**
     * Package-private and set by nothing in the constructors, so it is null until setFeature is
     * called.
     */
    FeatureObject feature;
    private String agencyID;
    private String siteID;

    private String story;
    private String summary;
    private String statusType;

    /**
     * Language codes used as keys in lang_title and lang_content; the blog constructor here and
     * PushModel fill only the Spanish, French and Italian keys.
     */
    public static final String ENGLISH   = "ENG";
    public static final String FRENCH    = "FRE";
    public static final String ITALIAN   = "ITA";
    public static final String SPANISH   = "SPA";
    public static final String AUTOLANG  = "AUTO";

    /**
     * Starts at 0 and changes only through setOrigin; it takes part in equals and hashCode.
     */
    private int origin;
    /**
     * Public and also changed by setExpanded and resize; since equals and hashCode include it,
     * flipping it changes the item's hash while it sits in a hash-based collection.
     */
    public boolean expanded;

    /**
     * Fields not set here, such as date, startDate, endDate, inmateID, agencyID, siteID, blogId
     * and facebookPostId, stay null until a setter or another constructor fills them.
     */
    public OCVItem(){
        this.title = "";
        this.description = "";
        this.url = "";
        this.imageUrls = new Vector<String>();
        this.thumbUrls = new Vector<String>();
        this.bitmapList = new Vector<Bitmap>();
        this.twitHandle = "";
        this.twitID = "";
        this.timeAfterPost = "";
        this.contactType = 0;
        this.jobTitle = "";
        this.address = "";
        this.email = "";
        this.phone = "";
        this.secondaryPhone = "";
        this.faxNumber = "";
        this.lang_title = new HashMap<String, String>();
        this.lang_content  = new HashMap<String, String>();
        this.buttons = new ArrayList<>();
        this.showButton = false;
        this.expanded = false;
        this.categories = new ArrayList<>();
    }

    public OCVItem(ApprissInmateItem item) {
        // The default setup runs first so the collections exist before any values are copied.
        this();
        setTitle(item.getTitle());
        setSiteID(item.getSiteID());
        setAgencyID(item.getAgencyID());
        // The entry id goes into twitID; this constructor sets no other identifier field for the
        // source.
        setTwitID(item.getEntryID().getId());
    }

    /**
     * Builds an item from a blog entry; an entry without images gets none.
     */
    public OCVItem(BlogItem i) {
        // Running the default setup first creates the maps and vectors that the loops below add
        // into; without it the first addElement or put would throw NullPointerException.
        this();
        title = i.getTitle();
        description = i.getContent();

        // The instance starts at the current time but is only stored when the source has a date,
        // so an undated entry leaves date null.
        Calendar cal = Calendar.getInstance();
        if (i.getDate() != null) {
            // The source seconds are multiplied by 1000L to get milliseconds in long arithmetic,
            // for example 1,500 seconds becomes 1,500,000 ms.
            cal.setTimeInMillis(i.getDate().getSec() * 1000L);
            date = cal;
        }
        for (ItemImage image : i.getImages() == null ? new ArrayList<ItemImage>() : i.getImages()) {
            // Large and small links are added in the same iteration, so index n of imageUrls and
            // thumbUrls always refers to the same image for items built here.
            imageUrls.addElement(image.getLarge());
            thumbUrls.addElement(image.getSmall());
        }
        // showButton turns on whenever the button list exists, even when that list is empty.
        if (i.getExtra()!= null && i.getExtra().getButtons() != null) {
            showButton = true;
            for (BlogButton b : i.getExtra().getButtons()) {
                ButtonObject o = new ButtonObject();
                o.title = b.getButtonTitle();
                o.textColor = b.getButtonTextColor();
                o.backgroundColor = b.getButtonBackgroundColor();
                o.action = b.getAction();
                addButton(o);
            }
        }

        // Only languages present in the translation get keys, so a lookup for a missing language
        // returns null from the map.
        if (i.getTranslation() != null) {
            if (i.getTranslation().getEs() != null) {
                lang_title.put(SPANISH, i.getTranslation().getEs().getTitle());
                lang_content.put(SPANISH, i.getTranslation().getEs().getContent());
            }
            if (i.getTranslation().getFr() != null) {
                lang_title.put(FRENCH, i.getTranslation().getFr().getTitle());
                lang_content.put(FRENCH, i.getTranslation().getFr().getContent());
            }
            if (i.getTranslation().getIt() != null) {
                lang_title.put(ITALIAN, i.getTranslation().getIt().getTitle());
                lang_content.put(ITALIAN, i.getTranslation().getIt().getContent());
            }
        }
    }

    /**
     * Appends without checking for duplicates and leaves showButton unchanged.
     */
    public void addButton(ButtonObject button) {
        buttons.add(button);
    }

    /**
     * Returns the live list, so changes made by the caller affect this item.
     */
    public ArrayList<ButtonObject> getButtons() {
        return buttons;
    }

    public boolean hasButton() {
        return showButton;
    }

    public void setShowButton(boolean b) {
        showButton = b;
    }

    public String getCustodyStatus() {
        return custodyStatus;
    }

    public void setCustodyStatus(String custodyStatus) {
        this.custodyStatus = custodyStatus;
    }

    public String getInmateID() {
        return inmateID;
    }

    public void setInmateID(String inmateID) {
        this.inmateID = inmateID;
    }

    public String getExtraTextColor() {
        return extraTextColor;
    }

    public void setExtraTextColor(String extraTextColor) {
        this.extraTextColor = extraTextColor;
    }

    public String getExtraBGColor() {
        return extraBGColor;
    }

    public void setExtraBGColor(String extraBGColor) {
        this.extraBGColor = extraBGColor;
    }

    /**
     * Returns the live list that addCategory appends to.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    /**
     * Replaces the list that addCategory appends to, so later additions go into the caller's list.
     */
    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Both colors start null, and neither takes part in equals or hashCode.
     */
    private String extraTextColor;
    private String extraBGColor;
    private ArrayList<String> categories;

    public int getType() {
        return type;
    }

    /**
     * feedId starts at 0 and the two id strings start null until their setters run.
     */
    private int feedId;
    private String facebookPostId;
    private String blogId;
    public int getFeedId() {
        return feedId;
    }

    public String getFacebookPostId() {
        return facebookPostId;
    }

    public String getBlogId() {
        return blogId;
    }

    public int getOrigin() { return origin;}

    /**
     * Protected so the subclass constructors can assign title, description and the translation
     * maps directly.
     */
    protected String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts empty; setImageUrls replaces the reference, so addImageUrl then appends into the
     * vector the caller passed.
     */
    private Vector<String> imageUrls;

    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(Vector<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Adds only to imageUrls; keeping it paired with thumbUrls is up to the caller.
     */
    public void addImageUrl(String imageUrl) {
        this.imageUrls.add(imageUrl);
    }

    private Vector<String> thumbUrls;

    public Vector<String> getThumbUrls() {
        return thumbUrls;
    }

    public void setThumbUrls(Vector<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
    }

    public void addThumbUrl(String thumbUrl) {
        this.thumbUrls.add(thumbUrl);
    }

    /**
     * Part of equals and hashCode, where Vector compares element by element using each Bitmap's
     * own equals.
     */
    private Vector<Bitmap> bitmapList;

    public Vector<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public void setBitmapList(Vector<Bitmap> bitmaps) {
        this.bitmapList = bitmaps;
    }

    public void addBitmap(Bitmap bitmap) {
        this.bitmapList.add(bitmap);
    }

    /**
     * Null until the blog constructor, setDate or setTimebyEpoch stores a value.
     */
    private Calendar date;

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /**
     * startDate and endDate are null until their setters run; nothing in this class derives them.
     */
    private Calendar startDate;

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar s) {
        this.startDate = s;
    }

    private Calendar endDate;

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar e) {
        this.endDate = e;
    }


    private String twitHandle;

    public String getTwitHandle() {
        return twitHandle;
    }

    public void setTwitHandle(String twitHandle) {
        this.twitHandle = twitHandle;
    }

    private String twitID;

    public String getTwitID() {
        return twitID;
    }

    public void setTwitID(String twitID) {
        this.twitID = twitID;
    }

    private String timeAfterPost;

    public String getTimeAfterPost() {
        return timeAfterPost;
    }

    public void setTimeAfterPost(String timeAfterPost) {
        this.timeAfterPost = timeAfterPost;
    }

    /**
     * Starts at 0 from the default constructor.
     */
    private int contactType;

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    private String jobTitle;

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String secondaryPhone;

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    private String faxNumber;

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    protected HashMap<String, String> lang_title;
    public HashMap<String, String> getLang_title(){return lang_title;}
    public void setLang_title(HashMap<String,String> title){lang_title = title;}

    protected HashMap<String, String> lang_content;
    public HashMap<String, String> getLang_content(){return lang_content;}
    public FeatureObject getFeature(){return feature;}
    public void setFeature(FeatureObject featureObject){this.feature = featureObject;}
    public void setLang_content(HashMap<String, String> content){lang_content = content;}

    /**
     * Reuses the existing Calendar when there is one, so a Calendar passed earlier to setDate is
     * changed in place; otherwise a new one is created. With millis true the value is used as is;
     * with millis false it is treated as seconds, so 90 becomes 90,000 ms. Both arguments are
     * unboxed, so a null for either throws NullPointerException.
     */
    public void setTimebyEpoch(Long epoch, Boolean millis)
    {
        if(date == null)
        {
            date = Calendar.getInstance();
        }
        if(millis) {
            date.setTimeInMillis(epoch);
        } else {
          date.setTimeInMillis(epoch * 1000);
        }
    }

    /**
     * Compares the int and boolean fields first, then each object field with a null-safe equals,
     * and returns true only when all match. Buttons, showButton, categories, feature, inmateID,
     * custodyStatus, agencyID, siteID and the two extra colors are not compared, so items
     * differing only there are equal. The instanceof check lets a subclass instance such as
     * PushModel equal a plain OCVItem with the same compared fields.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = true;
        if (this == o) return true;
        if (!(o instanceof OCVItem)) return false;

        OCVItem ocvItem = (OCVItem) o;

        if (getContactType() != ocvItem.getContactType()) return false;
        if (isExpanded() != ocvItem.isExpanded()) return false;
        if (getType() != ocvItem.getType()) return false;
        if (getFeedId() != ocvItem.getFeedId()) return false;
        if (getOrigin() != ocvItem.getOrigin()) return false;
        // Each of these checks treats two nulls as a match and null against non-null as a
        // mismatch.
        if (getTitle() != null ? !getTitle().equals(ocvItem.getTitle()) : ocvItem.getTitle() != null)
            return false;
        if (getDescription() != null ? !getDescription().equals(ocvItem.getDescription()) : ocvItem.getDescription() != null)
            return false;
        if (getUrl() != null ? !getUrl().equals(ocvItem.getUrl()) : ocvItem.getUrl() != null)
            return false;
        if (getImageUrls() != null ? !getImageUrls().equals(ocvItem.getImageUrls()) : ocvItem.getImageUrls() != null)
            return false;
        if (getThumbUrls() != null ? !getThumbUrls().equals(ocvItem.getThumbUrls()) : ocvItem.getThumbUrls() != null)
            return false;
        if (getBitmapList() != null ? !getBitmapList().equals(ocvItem.getBitmapList()) : ocvItem.getBitmapList() != null)
            return false;
        // Calendar equality compares both the time value and the calendar parameters such as time
        // zone, so the same instant in different zones does not match.
        if (getDate() != null ? !getDate().equals(ocvItem.getDate()) : ocvItem.getDate() != null)
            return false;
        if (getStartDate() != null ? !getStartDate().equals(ocvItem.getStartDate()) : ocvItem.getStartDate() != null)
            return false;
        if (getEndDate() != null ? !getEndDate().equals(ocvItem.getEndDate()) : ocvItem.getEndDate() != null)
            return false;
        if (getTwitHandle() != null ? !getTwitHandle().equals(ocvItem.getTwitHandle()) : ocvItem.getTwitHandle() != null)
            return false;
        if (getTwitID() != null ? !getTwitID().equals(ocvItem.getTwitID()) : ocvItem.getTwitID() != null)
            return false;
        if (getTimeAfterPost() != null ? !getTimeAfterPost().equals(ocvItem.getTimeAfterPost()) : ocvItem.getTimeAfterPost() != null)
            return false;
        if (getJobTitle() != null ? !getJobTitle().equals(ocvItem.getJobTitle()) : ocvItem.getJobTitle() != null)
            return false;
        if (getAddress() != null ? !getAddress().equals(ocvItem.getAddress()) : ocvItem.getAddress() != null)
            return false;
        if (getEmail() != null ? !getEmail().equals(ocvItem.getEmail()) : ocvItem.getEmail() != null)
            return false;
        if (getPhone() != null ? !getPhone().equals(ocvItem.getPhone()) : ocvItem.getPhone() != null)
            return false;
        if (getSecondaryPhone() != null ? !getSecondaryPhone().equals(ocvItem.getSecondaryPhone()) : ocvItem.getSecondaryPhone() != null)
            return false;
        if (getFaxNumber() != null ? !getFaxNumber().equals(ocvItem.getFaxNumber()) : ocvItem.getFaxNumber() != null)
            return false;
        // HashMap equality needs the same keys with equal values, so a missing translation differs
        // from one present with any value.
        if (getLang_title() != null ? !getLang_title().equals(ocvItem.getLang_title()) : ocvItem.getLang_title() != null)
            return false;
        if (getLang_content() != null ? !getLang_content().equals(ocvItem.getLang_content()) : ocvItem.getLang_content() != null)
            return false;
        if (getFacebookPostId() != null ? !getFacebookPostId().equals(ocvItem.getFacebookPostId()) : ocvItem.getFacebookPostId() != null)
            return false;
        if (getBlogId() != null ? !getBlogId().equals(ocvItem.getBlogId()) : ocvItem.getBlogId() != null)
            return false;
        if (getStory() != null ? !getStory().equals(ocvItem.getStory()) : ocvItem.getStory() != null)
            return false;
        if (getSummary() != null ? !getSummary().equals(ocvItem.getSummary()) : ocvItem.getSummary() != null)
            return false;
        if (getStatusType() != null ? !getStatusType().equals(ocvItem.getStatusType()) : ocvItem.getStatusType() != null)
            return false;

        return same;
    }

    /**
     * Folds the same fields equals compares with the usual multiply-by-31 step, counting null as 0
     * and expanded as 1 or 0; int overflow simply wraps. For example a title hash of 5 followed by
     * a null description gives 31 * 5 + 0 = 155.
     */
    @Override
    public int hashCode() {
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getImageUrls() != null ? getImageUrls().hashCode() : 0);
        result = 31 * result + (getThumbUrls() != null ? getThumbUrls().hashCode() : 0);
        result = 31 * result + (getBitmapList() != null ? getBitmapList().hashCode() : 0);
        result = 31 * result + (getDate() != null ? getDate().hashCode() : 0);
        result = 31 * result + (getStartDate() != null ? getStartDate().hashCode() : 0);
        result = 31 * result + (getEndDate() != null ? getEndDate().hashCode() : 0);
        result = 31 * result + (getTwitHandle() != null ? getTwitHandle().hashCode() : 0);
        result = 31 * result + (getTwitID() != null ? getTwitID().hashCode() : 0);
        result = 31 * result + (getTimeAfterPost() != null ? getTimeAfterPost().hashCode() : 0);
        result = 31 * result + getContactType();
        result = 31 * result + (getJobTitle() != null ? getJobTitle().hashCode() : 0);
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
        result = 31 * result + (getPhone() != null ? getPhone().hashCode() : 0);
        result = 31 * result + (getSecondaryPhone() != null ? getSecondaryPhone().hashCode() : 0);
        result = 31 * result + (getFaxNumber() != null ? getFaxNumber().hashCode() : 0);
        result = 31 * result + (getLang_title() != null ? getLang_title().hashCode() : 0);
        result = 31 * result + (getLang_content() != null ? getLang_content().hashCode() : 0);
        result = 31 * result + (isExpanded() ? 1: 0);
        result = 31 * result + getType();
        result = 31 * result + getFeedId();
        result = 31 * result + (getFacebookPostId() != null ? getFacebookPostId().hashCode() : 0);
        result = 31 * result + (getBlogId() != null ? getBlogId().hashCode() : 0);
        result = 31 * result + (getStory() != null ? getStory().hashCode() : 0);
        result = 31 * result + (getSummary() != null ? getSummary().hashCode() : 0);
        result = 31 * result + (getStatusType() != null ? getStatusType().hashCode() : 0);
        result = 31 * result + getOrigin();
        return result;
    }

    /**
     * Flips expanded, so two calls return it to its starting value.
     */
    public void resize() {
        this.expanded = !this.expanded;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setFacebookPostId(String facebookPostId) {
        this.facebookPostId = facebookPostId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }
    public String getStatusType() {return statusType;}
    public String getSummary(){return summary;}
    public String getStory(){return story;}

    /**
     * Appends to whatever list is current, including one installed by setCategories.
     */
    public void addCategory(String category) {
        categories.add(category);
    }

    public String getAgencyID() {
        return agencyID;
    }

    public void setAgencyID(String agencyID) {
        this.agencyID = agencyID;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }
}
