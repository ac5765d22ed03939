/*
 * Wraps any object, null included, with equality and hash taken from the wrapped value. Two
 * holders of null are equal, and the hash of null is 0.
 */
package io.selvedex.sdk.inappmessage.view;

/**
 * Holds a loosely-typed value.
 */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ValueHolder that = (ValueHolder) o;
        // Equal values give equal holders even when they are different instances.
        return value == null ? that.value == null : value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return "ValueHolder{" +
                value +
                '}';
    }
}
