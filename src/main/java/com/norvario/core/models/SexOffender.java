/*
 * Map marker for one registry entry: feed parsers fill it through the string setters, and the map
 * reads it back through the MapMarker contract. getPrettyPrintSnippet builds the HTML detail block
 * from whichever fields are non-blank, getSearchFields joins the names, address and crime for text
 * search, and getColor returns null. A row whose coordinate text never parses stays at the
 * position passed to the constructor.
 */
package com.norvario.core.models;

/**
 * One registered offender from a state feed. Feeds give every value, coordinates included, as
 * text; setting a coordinate also moves the marker when the text is a number, and leaves it where
 * it was (0 by default) when it is not.
 */
public class SexOffender extends MapMarker {
    /**
     * Starts as "" so getTitle is non-null unless setTitle(null) is called; the other fields stay
     * null until their setter runs, and the snippet and search code skip nulls.
     */
    private String title = "";
    private String firstName, middleName, lastName;
    private String address;
    private String sex, race, age, birthDate, height, weight, hair, eyeColor;
    private String crime, convictionDate, registrationDate, reVerificationDate;
    private String jurisdiction, personNumber, dcNumber;

    public SexOffender(String id, double lat, double lon) {
        super(id, lat, lon);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setHair(String hair) {
        this.hair = hair;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setCrime(String crime) {
        this.crime = crime;
    }

    public void setConvictionDate(String convictionDate) {
        this.convictionDate = convictionDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setReVerificationDate(String reVerificationDate) {
        this.reVerificationDate = reVerificationDate;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public void setDcNumber(String dcNumber) {
        this.dcNumber = dcNumber;
    }

    /**
     * Trims, then parses; a null argument throws NullPointerException, which the catch also
     * absorbs, so null behaves like bad text. Example: " 30.45 " sets 30.45, while "N/A" leaves
     * the latitude unchanged.
     */
    public void setLatitude(String latitude) {
        try {
            setLat(Double.parseDouble(latitude.trim()));
        } catch (Exception e) {
            // Not a number: the marker keeps its previous latitude.
        }
    }

    public void setLongitude(String longitude) {
        try {
            setLon(Double.parseDouble(longitude.trim()));
        } catch (Exception e) {
            // Not a number: the marker keeps its previous longitude.
        }
    }

    /**
     * The feed's photo; it replaces any earlier one.
     */
    public void setImageUrl(String imageUrl) {
        // Clearing first keeps at most one photo, so a null or blank URL removes the previous one
        // and leaves the list empty. The list cleared is the one getImageUrls returns, so anyone
        // holding it sees the change.
        getImageUrls().clear();
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            getImageUrls().add(imageUrl);
        }
    }

    /**
     * One bold-labelled line per known detail; details the feed did not give are left out.
     */
    @Override
    public String getPrettyPrintSnippet() {
        // Lines come out in this fixed order. Example: address "12 Oak St" and sex "M" with all
        // else null give "<b>Address: </b>12 Oak St<br/><b>Sex: </b>M" after the trim below.
        StringBuilder details = new StringBuilder();
        appendLine(details, "Address", address);
        appendLine(details, "Sex", sex);
        appendLine(details, "Race", race);
        appendLine(details, "Age", age);
        appendLine(details, "Birth Date", birthDate);
        appendLine(details, "Height", height);
        appendLine(details, "Weight", weight);
        appendLine(details, "Hair", hair);
        appendLine(details, "Eyes", eyeColor);
        appendLine(details, "Crime", crime);
        appendLine(details, "Conviction Date", convictionDate);
        appendLine(details, "Registration Date", registrationDate);
        appendLine(details, "Re-Verification Date", reVerificationDate);
        appendLine(details, "Jurisdiction", jurisdiction);
        appendLine(details, "Person Number", personNumber);
        appendLine(details, "DC Number", dcNumber);
        // Drop the trailing line break.
        if (details.length() > 0) {
            // Every appended line ends in "<br/>", so cutting its five characters removes exactly
            // the last break; with no details the result is "" rather than null, and getSnippet
            // then yields an empty string.
            details.setLength(details.length() - "<br/>".length());
        }
        return details.toString();
    }

    private static void appendLine(StringBuilder details, String label, String value) {
        // Whitespace-only values count as missing; a value that passes is appended as given,
        // untrimmed.
        if (value != null && !value.trim().isEmpty()) {
            details.append("<b>").append(label).append(": </b>").append(value).append("<br/>");
        }
    }

    /**
     * Offenders have no pin colour; the map uses its default marker for them.
     */
    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getSearchFields() {
        // Each non-null field is added with a trailing space, blank ones included, so the result
        // is never null and the marker never takes the always-match path. Example: title "", first
        // "John", last "Doe", the rest null give " John Doe ".
        StringBuilder filter = new StringBuilder();
        for (String s : new String[]{title, firstName, middleName, lastName, address, crime}) {
            if (s != null) {
                filter.append(s).append(" ");
            }
        }
        return filter.toString();
    }
}
