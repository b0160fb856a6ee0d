/*
 * Describes one push channel a user can register for, with its name, id, kind, registration state,
 * protection, sound, display name and pin. getRegisterData turns it into a
 * PushChannelsRegisterDataChannelsItem.
 */
package com.norvario.core.models;

import com.norvario.model.PushChannelsRegisterDataChannelsItem;

import java.io.Serializable;

public class PushChannelItem implements Serializable {

    private String name;
    private String id;
    private int type;
    /**
     * displayName and pin start as empty strings rather than null, since the constructor does not
     * set them.
     */
    private String displayName = "";
    private String protection;
    private boolean isRegistered;
    private String sound;
    private String pin = "";

    public PushChannelItem(String name, String id, int type, boolean isRegistered, String protection, String sound)  {
        this.name = name;
        this.id = id;
        this.type = type;
        this.isRegistered = isRegistered;
        this.protection = protection;
        this.sound = sound;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    /**
     * Values for the type field.
     */
    public static final int MESSAGE_CHANNEL = 0;
    public static final int CONTENT_CHANNEL = 1;
    public static final int MASS_CHANNEL = 2;

    public String getProtection() {
        return protection;
    }

    public void setProtection(String protection) {
        this.protection = protection;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    /**
     * Each call builds a new item from the name and registration flag. The item's pin is taken
     * from protection, and the pin field is not read here. Id, type, sound and displayName are not
     * passed on.
     */
    public PushChannelsRegisterDataChannelsItem getRegisterData() {
        PushChannelsRegisterDataChannelsItem regItem = new PushChannelsRegisterDataChannelsItem();
        regItem.setChannelName(this.name);
        regItem.setIsRegistered(this.isRegistered);
        regItem.setPin(this.protection);
        return regItem;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
