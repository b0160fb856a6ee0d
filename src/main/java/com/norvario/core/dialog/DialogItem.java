/*
 * A data holder for one dialog row. It holds a main text and an optional second text, an options
 * list, primary and secondary actions as an Intent or a Delegate, an icon, a toggled flag, a type
 * code and a resource id. The constructors differ only in which fields they set. Reference fields
 * left unset stay null, and type and resId stay at -1, so code that reads an item tells kinds
 * apart by type and by which getters return non-null. The public constructors build simple rows
 * with a text, an action and an optional icon. The typed constructors are protected, so only
 * subclasses and classes in this package can use them. Only toggled has a public setter.
 */
package com.norvario.core.dialog;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.Delegate;

import java.util.ArrayList;

public class DialogItem {

    private String text;
    private String text2;
    private ArrayList<String> options;
    private Intent intent;
    private Intent intentSecondary;
    private Delegate delegate;
    private Delegate delegateSecondary;
    /**
     * -1 means no type was given. Every public constructor except the one taking an icon and a
     * type leaves it at -1.
     */
    private int type        = -1;
    /**
     * Stays -1 unless one of the three constructors that take a resId is used.
     */
    private int resId      = -1;

    private Drawable icon;

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    /**
     * Defaults to false. It is set only by the constructor that takes a boolean, or by setToggled.
     */
    private boolean toggled;


    public Drawable getIcon() {
        return icon;
    }

    public DialogItem(String title, Delegate delegate, Drawable icon) {
        this.text = title;
        this.delegate = delegate;
        this.icon = icon;
    }

    public DialogItem(String title, Delegate delegate, Drawable icon, int type) {
        this.text = title;
        this.delegate = delegate;
        this.icon = icon;
        this.type = type;
    }

    /**
     * Sets the same fields as DialogItem(Delegate, String), with the parameters in the opposite
     * order.
     */
    public DialogItem(String text, Delegate delegate) {
        this.text = text;
        this.delegate = delegate;
    }

    protected DialogItem(Intent intent, String text, int type) {
        this.intent = intent;
        this.text = text;
        this.type = type;
    }

    protected DialogItem(Intent intent, Intent intentSecondary, String text, String text2, int type) {
        this.intent = intent;
        this.intentSecondary = intentSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    protected DialogItem(Intent intent, Delegate delegateSecondary, String text, int type) {
        this.intent = intent;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.type = type;
    }
    protected DialogItem(Intent intent, Delegate delegateSecondary, String text, String text2, int type) {
        this.intent = intent;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }
    protected DialogItem(Delegate delegate, Intent intentSecondary, String text, int type) {
        this.intentSecondary = intentSecondary;
        this.delegate = delegate;
        this.text = text;
        this.type = type;
    }

    protected DialogItem(Delegate delegate, Intent intentSecondary, String text, String text2,  int type) {
        this.delegate = delegate;
        this.intentSecondary = intentSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }
    protected DialogItem(Delegate delegate, Delegate delegateSecondary, String text, int type){
        this.delegate = delegate;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.type = type;
    }

    protected DialogItem(Delegate delegate, Delegate delegateSecondary, String text, String text2, int type){
        this.delegate = delegate;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    /**
     * The Intent here is the primary action and the Delegate is the secondary action, each paired
     * with a resource id.
     */
    protected DialogItem(Intent intent, Delegate delegateSecondary, String text, int resId, int type) {
        this.intent = intent;
        this.delegateSecondary = delegateSecondary;
        this.resId  = resId;
        this.text = text;
        this.type = type;
    }

    /**
     * Unlike the Intent constructors above, this one stores its Intent as the secondary action and
     * leaves the primary Intent null.
     */
    protected DialogItem(Intent intentSecondary, String text, int resId, int type) {
        this.intentSecondary = intentSecondary;
        this.text = text;
        this.resId  = resId;
        this.type = type;
    }
    /**
     * The Delegate here is stored as the secondary action. By contrast, DialogItem(Delegate,
     * String, int) stores it as the primary action, so a parameter's position does not decide its
     * role.
     */
    protected DialogItem(Delegate delegateSecondary, String text, int resId, int type) {
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.resId  = resId;
        this.type = type;
    }
    protected DialogItem(Delegate delegate, String text, boolean toggled, int type) {
        this.delegate = delegate;
        this.text = text;
        this.toggled = toggled;
        this.type = type;
    }
    protected DialogItem(Delegate delegate, String text, String text2, ArrayList<String> options, int type) {
        this.delegate = delegate;
        this.text = text;
        this.text2 = text2;
        this.options = options;
        this.type = type;
    }

    protected DialogItem(String text, ArrayList<String> options, int type) {
        this.text = text;
        this.options = options;
        this.type = type;
    }

    protected DialogItem(String text, String text2, ArrayList<String> options, int type) {
        this.text = text;
        this.text2 = text2;
        this.options = options;
        this.type = type;
    }

    protected DialogItem(String text, String text2, int type) {
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    protected DialogItem(Delegate delegate, String text, int type) {
        this.text = text;
        this.delegate = delegate;
        this.type = type;
    }

    /**
     * A call such as new DialogItem(null, "x") matches both this constructor and the Intent one
     * below, so the compiler needs a cast on the null.
     */
    public DialogItem(Delegate delegate, String text) {
        this.text = text;
        this.delegate = delegate;
    }

    public DialogItem(Intent intent, String text) {
        this.text = text;
        this.intent = intent;
    }

    protected DialogItem(String text, int type) {
        this.text = text;
        this.type = type;
    }
    /**
     * For subclasses that fill fields some other way. Every field keeps its default: references
     * are null, type and resId are -1, and toggled is false.
     */
    protected DialogItem() {}

    public String getText() {
        return text;
    }
    public String getText2() {
        return text2;
    }
    public ArrayList<String> getOptions() {
        return options;
    }
    public Intent getIntent() {
        return intent;
    }
    public Intent getSecondaryIntent() {
        return intentSecondary;
    }
    public Delegate getDelegate() {
        return delegate;
    }
    public Delegate getSecondaryDelegate() {
        return delegateSecondary;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    private void setText(String text) {
        this.text = text;
    }
}
