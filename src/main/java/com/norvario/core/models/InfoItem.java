/*
 * Serializable record for one information entry, holding contact strings, a descriptive type along
 * with an InfoType item type, an optional OCVImage, and a header flag. equals compares content
 * field by field, hashCode combines the same strings and the image, copy transfers the string
 * fields from another item, and toString builds a one-line summary of the fields that are set.
 */
package com.norvario.core.models;

import com.norvario.core.models.enums.InfoType;

import java.io.Serializable;

public class InfoItem implements Serializable {
    private String title, birthday, phone, address, medInfo;
    private OCVImage image;
    /**
     * type starts as "None" rather than null, so toString shows "(None)" for an item whose type
     * was never set.
     */
    private String type = "None", description, policyNo, homePhone, email;
    private InfoType itemType;
    /**
     * Boxed Boolean defaulting to false; it takes no part in equals, hashCode, copy or toString,
     * so two items differing only here compare equal.
     */
    private Boolean header = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class match, so a subclass instance can equal an InfoItem
        // holding the same values; null also fails this test.
        if (!(o instanceof InfoItem)) return false;

        InfoItem infoItem = (InfoItem) o;

        // Item types are compared by reference with != rather than equals, and two nulls count as
        // a match.
        if (getItemType() != null ? getItemType() != infoItem.getItemType() : infoItem.getItemType() != null)
            return false;
        if (getTitle() != null ? !getTitle().equals(infoItem.getTitle()) : infoItem.getTitle() != null)
            return false;
        if (getBirthday() != null ? !getBirthday().equals(infoItem.getBirthday()) : infoItem.getBirthday() != null)
            return false;
        if (getPhone() != null ? !getPhone().equals(infoItem.getPhone()) : infoItem.getPhone() != null)
            return false;
        if (getAddress() != null ? !getAddress().equals(infoItem.getAddress()) : infoItem.getAddress() != null)
            return false;
        if (getMedInfo() != null ? !getMedInfo().equals(infoItem.getMedInfo()) : infoItem.getMedInfo() != null)
            return false;
        if (getType() != null ? !getType().equals(infoItem.getType()) : infoItem.getType() != null)
            return false;
        if (getDescription() != null ? !getDescription().equals(infoItem.getDescription()) : infoItem.getDescription() != null)
            return false;
        if (getPolicyNo() != null ? !getPolicyNo().equals(infoItem.getPolicyNo()) : infoItem.getPolicyNo() != null)
            return false;
        if (getHomePhone() != null ? !getHomePhone().equals(infoItem.getHomePhone()) : infoItem.getHomePhone() != null)
            return false;
        if (getEmail() != null ? !getEmail().equals(infoItem.getEmail()) : infoItem.getEmail() != null)
            return false;
        // The image is compared last through OCVImage.equals, with two null images counting as
        // equal.
        return getImage() != null ? getImage().equals(infoItem.getImage()) : infoItem.getImage() == null;

    }

    /**
     * Starts from the title hash, then for each later field sets result = 31 * result + its hash,
     * using 0 for null. For an item whose only non-null field is type, result works out to 31^5
     * times the hash of type, wrapping on int overflow. itemType is left out, which still keeps
     * equal items hashing equally since they share every field used here.
     */
    @Override
    public int hashCode() {
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getBirthday() != null ? getBirthday().hashCode() : 0);
        result = 31 * result + (getPhone() != null ? getPhone().hashCode() : 0);
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        result = 31 * result + (getMedInfo() != null ? getMedInfo().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getPolicyNo() != null ? getPolicyNo().hashCode() : 0);
        result = 31 * result + (getHomePhone() != null ? getHomePhone().hashCode() : 0);
        result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
        result = 31 * result + (getImage() != null ? getImage().hashCode() : 0);
        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setHeader(Boolean header) {
        this.header = header;
    }

    public Boolean getHeader() {
        return header;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMedInfo() {
        return medInfo;
    }

    public void setMedInfo(String medInfo) {
        this.medInfo = medInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public OCVImage getImage() {
        return image;
    }

    public void setImage(OCVImage image) {
        this.image = image;
    }

    /**
     * Copies the ten string fields from item by reference, leaving image, itemType and header as
     * they were on this instance; a null item throws NullPointerException on the first access.
     */
    public void copy(InfoItem item) {
        this.title = item.title;
        this.birthday = item.birthday;
        this.phone = item.phone;
        this.address = item.address;
        this.medInfo = item.medInfo;
        this.type = item.type;
        this.description = item.description;
        this.policyNo = item.policyNo;
        this.homePhone = item.homePhone;
        this.email = item.email;
    }

    public InfoType getItemType() {
        return itemType;
    }

    public void setItemType(InfoType itemType) {
        this.itemType = itemType;
    }

    /**
     * Starts with the title and the type in parentheses, and StringBuilder writes a null title as
     * the text "null". replaceAll never returns null, so each later part is added exactly when its
     * field is non-null, and an empty value still produces its label. Example: title "Home", type
     * "None", phone "12 34" and the rest null give "Home(None), Phone =12 34".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append(title)
                .append("(").append(type).append(")")
                .append((birthday == null || birthday.replaceAll(" ", "") == null) ? "" : ", Birthday = " + birthday)
                .append((phone == null || phone.replaceAll(" ", "") == null) ? "" : ", Phone =" + phone)
                .append((address == null || address.replaceAll(" ", "") == null) ? "" : ", Address = " + address)
                .append((medInfo == null || medInfo.replaceAll(" ", "") == null) ? "" : ", Medical Information = " + medInfo)
                .append((description == null || description.replaceAll(" ", "") == null) ? "" : ", Description = " + description)
                .append((policyNo == null || policyNo.replaceAll(" ", "") == null) ? "" : ", Policy Number = " + policyNo)
                .append((homePhone == null || homePhone.replaceAll(" ", "") == null) ? "" : ", Home Phone = " + homePhone)
                .append((email == null || email.replaceAll(" ", "") == null) ? "" : ", Email = " + email);
        return builder.toString();
    }
}
