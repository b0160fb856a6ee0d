// Stand-in for com.amplifyframework:core: a callback that takes no value.
package com.amplifyframework.core;

public interface Action {
    void call();
}
