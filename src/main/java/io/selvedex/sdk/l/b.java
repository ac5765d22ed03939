/*
 * Declares an empty marker interface that the preferences wrapper a implements.
 */
package io.selvedex.sdk.l;

public interface b {
}
