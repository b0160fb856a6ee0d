/*
 * One row of an event's detail list. The String constructor fills val, which getDetails uses for
 * headers and social rows. The pair constructor fills name for phone, email and link entries, and
 * whichever field is not filled stays null.
 */
package com.norvario.core.models;

import java.io.Serializable;

public class DetailItem implements Serializable {

    public enum DetailType implements Serializable { PHONE, EMAIL, HEADER, LINK, FACEBOOK, TWITTER }
    public OCVPair<String, String> name;
    public String val;
    public DetailType type;

    public DetailItem(DetailType type, String val) {
        this.val = val;
        this.type = type;
    }

    public DetailItem(DetailType type, OCVPair<String, String> name) {
        this.name = name;
        this.type = type;
    }
}
