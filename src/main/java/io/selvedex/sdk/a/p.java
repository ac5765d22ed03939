/*
 * Declares a send of an event package that reports to a listener of the nested type a, which
 * declares no methods.
 */
package io.selvedex.sdk.a;

public interface p {
    void a(io.selvedex.sdk.p.b eventPackage, a sendActionListener);

    interface a {
    }
}
