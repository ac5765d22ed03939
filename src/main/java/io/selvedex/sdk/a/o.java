/*
 * Interface with no members.
 */
package io.selvedex.sdk.a;

public interface o {
}
