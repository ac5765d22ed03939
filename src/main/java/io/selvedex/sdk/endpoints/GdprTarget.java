/*
 * Interface with no members.
 */
package io.selvedex.sdk.endpoints;

public interface GdprTarget {
}
