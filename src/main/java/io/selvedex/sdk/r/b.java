/*
 * Declares an empty marker interface that r.d implements.
 */
package io.selvedex.sdk.r;

public interface b {
}
