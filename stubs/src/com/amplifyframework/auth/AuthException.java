// Stand-in for com.amplifyframework:core: an error from the Auth category.
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {

    private static final long serialVersionUID = 1L;

    public AuthException(String message, String recoverySuggestion) {
        super(message, recoverySuggestion);
    }
}
