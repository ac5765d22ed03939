/*
 * Interface with no members; b in this package implements it.
 */
package io.selvedex.sdk.c;

public interface a {
}
