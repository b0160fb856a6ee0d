/*
 * Serializable holder of two string vectors, zero and one, with value equality: equals and
 * hashCode both use the two fields, and a null field matches only a null field.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class BuildObject implements Serializable {

    Vector<String> zero;
    Vector<String> one;

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a BuildObject.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BuildObject that = (BuildObject) o;
        return Objects.equals(zero, that.zero) &&
                Objects.equals(one, that.one);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zero, one);
    }

    public Vector<String> getZero() {
        return zero;
    }

    public void setZero(Vector<String> zero) {
        this.zero = zero;
    }

    public Vector<String> getOne() {
        return one;
    }

    public void setOne(Vector<String> one) {
        this.one = one;
    }
}
