/*
 * Class with no members.
 */
package io.selvedex.sdk.e;

public class b {
}
