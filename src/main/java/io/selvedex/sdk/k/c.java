/*
 * Implements the m.b marker and keeps the given a.c instance in field a.
 */
package io.selvedex.sdk.k;

public class c implements io.selvedex.sdk.m.b {
    public final io.selvedex.sdk.a.c a;

    public c(io.selvedex.sdk.a.c c) {
        this.a = c;
    }
}
