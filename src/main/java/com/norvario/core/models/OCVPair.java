package com.norvario.core.models;

import java.io.Serializable;

/**
 * An immutable key/value pair that, unlike android.util.Pair, is Serializable, so it can sit inside
 * cached and passed models such as CalendarItem and DetailItem.
 */
public class OCVPair<K, V> implements Serializable {
    /**
     * The pair serializes only if both values do; a non-serializable value fails when the pair is
     * written, not when it is built.
     */
    public final K first;
    public final V second;

    public OCVPair(K first, V second) {
        this.first = first;
        this.second = second;
    }
}
