// Stand-in for com.amplifyframework:core: the base of Amplify's errors, with a hint on how to recover.
package com.amplifyframework;

public class AmplifyException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String recoverySuggestion;

    public AmplifyException(String message, String recoverySuggestion) {
        super(message);
        this.recoverySuggestion = recoverySuggestion;
    }

    public String getRecoverySuggestion() {
        return recoverySuggestion;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{message=" + getMessage() + ", recoverySuggestion=" + recoverySuggestion + "}";
    }
}
