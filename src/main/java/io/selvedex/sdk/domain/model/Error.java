/*
 * A failed Result that carries a message. Instances come only from of(), because the constructor
 * is private.
 */
package io.selvedex.sdk.domain.model;

public class Error<T> extends Result<T> {
    public final String message;

    private Error(String message) {
        this.message = message;
    }

    public static <T> Error<T> of(String message) {
        return new Error<>(message);
    }
}
