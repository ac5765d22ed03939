/*
 * Holds the given d.c instance and an r.b instance in two final fields, with no behaviour.
 */
package io.selvedex.sdk.r;

public class a {
    public final io.selvedex.sdk.d.c a;
    public final b b;

    public a(io.selvedex.sdk.d.c eventQueue, b b) {
        this.a = eventQueue;
        this.b = b;
    }
}
