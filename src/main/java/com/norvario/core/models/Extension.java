/*
 * Pairs a string key with one payload picked by the constructor: an int resource, a Delegate to
 * run, or a ReturnDelegate that builds into a ViewGroup. Only the matching field is set, and the
 * others keep 0 or null.
 */
package com.norvario.core.models;

import android.util.Pair;
import android.view.ViewGroup;

import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.Serializable;

public class Extension implements Serializable {
    private String key;
    private int resource;
    private Delegate function;
    private ReturnDelegate<Pair<ViewGroup, Manifest>> build;

    public Extension(String key, int resource) {
        this.key = key;
        this.resource = resource;
    }

    public Extension(String key, Delegate function) {
        this.key = key;
        this.function = function;
    }

    public Extension(String key, ReturnDelegate<Pair<ViewGroup, Manifest>> function) {
        this.key = key;
        this.build = function;
    }

    /**
     * Packs the view and manifest into a Pair for the ReturnDelegate, so it needs an instance made
     * with the third constructor.
     */
    public void build(Manifest manifest, ViewGroup buttonView) {
        build.receive(new Pair<>(buttonView, manifest));
    }

    /**
     * Runs the Delegate supplied to the second constructor.
     */
    public void execute() {
        function.execute();
    }

    public String getKey() {
        return key;
    }

    public int getResource() {
        return resource;
    }

    public Delegate getDelegate() {
        return function;
    }
}
