/*
 * Pairs a string with a Serializable value, so it can be passed to the OCVArgs varargs
 * constructor.
 */
package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;

public class SerialPair<T extends Serializable> extends Pair<String,Serializable> implements Serializable {

    public SerialPair(String value, T link)
    {
        super(value, link);
    }
}
