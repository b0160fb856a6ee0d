/*
 * Holds the definition of a form: its sections, a list of strings under saveUserInfo, text shown
 * around the form, and integer settings such as version, send-to-server and active. All state is
 * filled through setters or the add methods after the no-argument constructor, and nothing is
 * validated or derived.
 */
package com.norvario.core.models;

import java.util.Vector;

public class Form {
    /**
     * Both Vectors start empty; the add methods append the given items, while the matching set
     * methods replace the whole Vector with the caller's instance.
     */
    private Vector<Section> sections = new Vector<>();
    private Vector<String> saveUserInfo = new Vector<>();
    private String id, title, inactiveMessage, leaderText, footerText, alertText;
    /**
     * These integer settings default to 0 until set, and the string fields on the line above
     * default to null.
     */
    private int sendServer, version, images, autoLocation, saveToGallery, active, formManager, alert911;

    public Form() {

    }

    /**
     * Appends all given sections after any already present, keeping their order; passing null
     * throws NullPointerException from addAll.
     */
    public void addSections(Vector<Section> sects) {
        sections.addAll(sects);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSendServer(int serv) {
        sendServer = serv;
    }

    public void setVersion(int v) {
        version = v;
    }

    public void setImages(int i) {
        images = i;
    }

    public void setAutoLocation(int auto) {
        autoLocation = auto;
    }

    public void setSaveToGallery(int s) {
        saveToGallery = s;
    }

    public void addSaveUserInfo(Vector<String> Info) {
        saveUserInfo.addAll(Info);
    }

    public void setActive(int a) {
        active = a;
    }

    public void setFormManager(int f) {
        formManager = f;
    }

    public void setInactiveMessage(String m) {
        inactiveMessage = m;
    }

    public void setLeaderText(String t) {
        leaderText = t;
    }

    public void setFooterText(String t) {
        footerText = t;
    }

    public void setAlertText(String t) {
        alertText = t;
    }

    public void setAlert911(int i) {
        alert911 = i;
    }

    public Vector<Section> getSections() {
        return sections;
    }

    /**
     * Stores the caller's Vector rather than a copy, so later changes to it show through
     * getSections.
     */
    public void setSections(Vector<Section> sections) {
        this.sections = sections;
    }

    public Vector<String> getSaveUserInfo() {
        return saveUserInfo;
    }

    public void setSaveUserInfo(Vector<String> saveUserInfo) {
        this.saveUserInfo = saveUserInfo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSendServer() {
        return sendServer;
    }

    public int getVersion() {
        return version;
    }

    public int getImages() {
        return images;
    }

    public int getAutoLocation() {
        return autoLocation;
    }

    public int getSaveToGallery() {
        return saveToGallery;
    }

    public int getActive() {
        return active;
    }

    public int getFormManager() {
        return formManager;
    }

    public String getInactiveMessage() {
        return inactiveMessage;
    }

    public String getLeaderText() {
        return leaderText;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getAlertText() {
        return alertText;
    }

    public int getAlert911() {
        return alert911;
    }
}
