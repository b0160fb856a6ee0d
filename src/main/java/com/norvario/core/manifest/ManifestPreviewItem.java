package com.norvario.core.manifest;

/**
 * One manifest offered for preview: its name (the ID the user types), the pin that unlocks it, the
 * manifest link, whether it is open, and the messages shown when it is open or closed.
 */
public class ManifestPreviewItem {
    /**
     * All of these are null until set.
     */
    private String name, pin, link, openMessage, closeMessage;
    /**
     * False until set, so an item whose open flag is never set reads as closed and shows its close
     * message.
     */
    private boolean open;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getOpenMessage() {
        return openMessage;
    }

    public void setOpenMessage(String openMessage) {
        this.openMessage = openMessage;
    }

    public String getCloseMessage() {
        return closeMessage;
    }

    public void setCloseMessage(String closeMessage) {
        this.closeMessage = closeMessage;
    }
}
