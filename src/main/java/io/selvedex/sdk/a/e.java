/*
 * Implements the interface q and adds no members of its own.
 */
package io.selvedex.sdk.a;

public class e implements q {
}
