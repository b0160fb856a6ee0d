/*
 * Stand-in for the backend's generated API model module (com.norvario.model), which is not
 * published. Written from what the app reads and writes; field names are the JSON keys.
 */
package com.norvario.model;

import java.io.Serializable;

/**
 * One channel of a push-channel registration request: the channel name, whether the user is
 * registered to it, and the pin of a protected channel.
 */
public class PushChannelsRegisterDataChannelsItem implements Serializable {
    private String channelName;
    private Boolean isRegistered;
    private String pin;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Boolean getIsRegistered() {
        return isRegistered;
    }

    public void setIsRegistered(Boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
