// Stand-in for com.google.firebase:firebase-iid: the result of asking for the app's instance id.
package com.google.firebase.iid;

/**
 * Lacks Firebase's getId, so it stays a single-method lambda target.
 */
public interface InstanceIdResult {
    String getToken();
}
