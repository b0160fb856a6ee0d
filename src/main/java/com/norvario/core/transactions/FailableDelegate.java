package com.norvario.core.transactions;

/**
 * Told whether an operation succeeded or failed; neither callback carries a value.
 */
public interface FailableDelegate {

    /**
     * Neither callback says why; a caller that needs a result or a message should use
     * ReturnDelegate.
     */
    void onSuccess();

    void onFailure();
}
