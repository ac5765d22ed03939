/*
 * Class with no members.
 */
package io.selvedex.sdk.d;

public class g {
}
