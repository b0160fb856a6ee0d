package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable Access for access arguments in ocvFragments
 */
public class OCVArgs implements Serializable {

    // A map of serializable objects and strings
    private Map<String,Serializable> args = new HashMap<>();

    /**
     * OCVArgs() - An object for information encapsulation for fragments
     *
     * @param args - An array of pairs to load into the args map (they will each have a unique ID)
     * @see SerialPair
     */
    @SafeVarargs
    public OCVArgs(Pair<String,Serializable> ... args) {
        // Pairs with duplicate ids overwrite earlier ones, so the last value wins.
        for (Pair<String,Serializable>p : args) this.args.put(p.first,p.second);
    }

    /**
     * OCVArgs() - The single-arg constructor
     *
     * @param id - The id to associate with the passed Serializable object
     * @param serializable - The Serializable object to encapsulate
     */
    public OCVArgs(String id, Serializable serializable) {
      // The map is returned directly by getArguments, so callers can change these arguments.
      args.put(id, serializable);
    }

    /**
     * getArguments() - Returns a HashMap of the Ids and serializable objects
     *
     * @return A HashMap of the ids and their unique, associated serializable objects
     * @see HashMap
     */
    public Map<String, Serializable> getArguments() { return args; }
}
