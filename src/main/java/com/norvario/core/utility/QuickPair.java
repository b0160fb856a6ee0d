/*
 * Pairs a title with a Delegate as a raw Pair marked Serializable.
 */
package com.norvario.core.utility;

import android.util.Pair;

import com.norvario.core.transactions.Delegate;

import java.io.Serializable;

public class QuickPair extends Pair implements Serializable {

    public QuickPair(String title, Delegate d) {
        super(title,d);
    }
}
