package com.norvario.core.transactions;

/**
 * Receives the result of an asynchronous task, or the reason it failed.
 */
public interface ReturnDelegate<T> {

    /**
     * Called with the task's result once it is available.
     */
    void receive(T value);

    /**
     * Called instead of receive when the task fails; the message may be null.
     */
    void error(String message);
}
