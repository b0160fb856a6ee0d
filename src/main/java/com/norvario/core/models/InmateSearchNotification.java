/*
 * Holds notification contact details as plain strings together with two PIN arrays, with no
 * validation or logic.
 */
package com.norvario.core.models;

public class InmateSearchNotification {
    private String email, phoneVoice, phoneSMS;
    private int pin, pinVerify;
    private int[] pinArray, pinArrayVerify;

    /**
     * These accessors read and write the int array pinArray, not the int field pin, and the array
     * is stored and returned as the same object without copying.
     */
    public int[] getPin() {return pinArray;}
    public void setPin(int[] pin) {this.pinArray = pin;}

    public int[] getPinVerify() {return pinArrayVerify;}
    public void setPinVerify(int[] pinVerify) {this.pinArrayVerify = pinVerify;}

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneVoice() {
        return phoneVoice;
    }

    public void setPhoneVoice(String phoneVoice) {
        this.phoneVoice = phoneVoice;
    }

    public String getPhoneSMS() {
        return phoneSMS;
    }

    public void setPhoneSMS(String phoneSMS) {
        this.phoneSMS = phoneSMS;
    }
}
