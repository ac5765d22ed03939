/*
 * Declares one method, b, that maps event data to a pair of strings.
 */
package io.selvedex.sdk.j;

import android.util.Pair;

import io.selvedex.sdk.domain.model.i;

public interface d {
    Pair<String, String> b(i eventData);
}
