package com.norvario.core.error;

/**
 * Thrown when a view or fragment that needs a CoordinatorActivity is hosted by another context.
 */
public class WrongHostActivityException extends RuntimeException {

    /**
     * Carries a fixed message, so callers need not say which component was misplaced.
     */
    public WrongHostActivityException() {
        super("This component must be hosted by a CoordinatorActivity.");
    }
}
