package com.norvario.core.transactions;

/**
 * A unit of work that takes one value, such as a progress update or a freshly built view. It is
 * also a plain Delegate, so it can stand wherever one is expected (a manifest extension's
 * function, for example) and be told apart with instanceof.
 */
public interface ValueDelegate<T> extends Delegate {

    /**
     * Overloads Delegate.execute(), so every implementer must also provide the no-argument form.
     */
    void execute(T value);
}
