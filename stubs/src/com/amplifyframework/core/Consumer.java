// Stand-in for com.amplifyframework:core: a callback that takes one value.
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
