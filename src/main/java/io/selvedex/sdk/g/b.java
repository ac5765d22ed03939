/*
 * Holds a fixed set of three colon-prefixed event names.
 */
package io.selvedex.sdk.g;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class b {
    public final Set<String> a = new HashSet<>(Arrays.asList(
            "abx:set_push", "abx:adid_changed", "abx:in_app_message_action"));
}
