// Stand-in for com.amplifyframework:core: the outcome of a sign-in that the user pool accepted.
package com.amplifyframework.auth.result;

public class AuthSignInResult {

    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{isSignInComplete=" + signInComplete + "}";
    }
}
