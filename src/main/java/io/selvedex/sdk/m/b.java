/*
 * Declares an empty marker interface that k.c implements.
 */
package io.selvedex.sdk.m;

public interface b {
}
