/*
 * Interface with no members; e implements it and v holds one.
 */
package io.selvedex.sdk.a;

public interface q {
}
