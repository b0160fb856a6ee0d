package com.norvario.core.models;

/**
 * One entry of a form field's "elements" object (the push-channel style of element): its title,
 * channel arn, order and section, and the hidden, register, protection and sound settings.
 */
public class Element {
    private String title, arn, section, protection, sound;
    /**
     * order, hidden and register are primitives, so an element whose setters never run keeps order
     * 0 and both flags false.
     */
    private int order;
    private boolean hidden, register;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setProtection(String protection) {
        this.protection = protection;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
