package com.norvario.core.manifest.models;

import android.util.Pair;
import android.view.ViewGroup;

import com.norvario.core.models.Manifest;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.Serializable;

/**
 * A keyed extension made by one of three constructors. Each constructor fills only its own member,
 * and the others stay null or zero.
 */
public class Extension implements Serializable {
    private String key;
    private int resource;
    private ReturnDelegate<Pair<ViewGroup, Manifest>> build;
    private Delegate function;

    /**
     * resource stays at this value, and build and function stay null.
     */
    public Extension(String key, int resource) {
        this.key = key;
        this.resource = resource;
    }

    /**
     * Only this constructor sets function, so only instances made here can use execute.
     */
    public Extension(String key, Delegate function) {
        this.key = key;
        this.function = function;
    }

    /**
     * Only this constructor sets build, so only instances made here can use build(Manifest,
     * ViewGroup).
     */
    public Extension(String key, ReturnDelegate<Pair<ViewGroup, Manifest>> build) {
        this.key = key;
        this.build = build;
    }

    /**
     * Build an extension's view
     * @param manifest The manifest for the app
     * @param container The container to use to build the child view
     */
    public void build(Manifest manifest, ViewGroup container) {
        // The container comes first and the manifest second in the pair. The receiver must read
        // them in that order.
        build.receive(new Pair<>(container, manifest));
    }

    /**
     * Execute the extension's function
     */
    public void execute() {
        // This requires an instance made with the Delegate constructor.
        function.execute();
    }

    /**
     * Getter for key
     * @return The extension key
     */
    public String getKey() {
        return key;
    }

    /**
     * Getter for resource
     * @return The resource id
     */
    public int getResource() {
        // This is 0 unless the instance was made with the resource constructor.
        return resource;
    }

    /**
     * Getter for function
     * @return A void function
     */
    public Delegate getDelegate() {
        return function;
    }

}
