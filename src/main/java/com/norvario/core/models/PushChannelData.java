/*
 * Carries one channel's name, registration flag and pin, and converts to and from the generated
 * register item by copying the same three values.
 */
package com.norvario.core.models;

import com.norvario.model.PushChannelsRegisterDataChannelsItem;

import java.io.Serializable;

public class PushChannelData implements Serializable {
    public String channelName;
    public Boolean isRegistered;
    public String pin;

    /**
     * Copies the three values out of the register item; the item itself is not kept.
     */
    public PushChannelData(PushChannelsRegisterDataChannelsItem regChannel)
    {
        this.channelName = regChannel.getChannelName();
        this.isRegistered = regChannel.getIsRegistered();
        this.pin = regChannel.getPin();
    }

    public PushChannelData(String Name, Boolean reg, String pin)
    {
        this.channelName = Name;
        this.isRegistered = reg;
        this.pin = pin;
    }

    /**
     * Each call builds a new register item from the current three fields.
     */
    public PushChannelsRegisterDataChannelsItem convert() {
        PushChannelsRegisterDataChannelsItem regItem = new PushChannelsRegisterDataChannelsItem();
        regItem.setIsRegistered(this.isRegistered);
        regItem.setChannelName(this.channelName);
        regItem.setPin(this.pin);
        return regItem;
    }
}
