/*
 * A successful Result holding a value. It is built through of(), or empty() for an Empty payload,
 * because the constructor is private.
 */
package io.selvedex.sdk.domain.model;

public class Success<T> extends Result<T> {
    public final T value;

    private Success(T value) {
        this.value = value;
    }

    public static <T> Success<T> of(T value) {
        return new Success<>(value);
    }

    public static Success<Empty> empty() {
        return new Success<>(new Empty());
    }
}
