package com.norvario.core.transactions;

/**
 * A unit of work with no arguments and no result, run by whoever holds it.
 */
public interface Delegate {

    /**
     * Takes and returns nothing, so any input must be captured by the implementing object.
     */
    void execute();
}
