/*
 * Implements d with a b that returns null for every event.
 */
package io.selvedex.sdk.j;

import android.util.Pair;

import io.selvedex.sdk.domain.model.i;

public class c implements d {
    @Override
    public Pair<String, String> b(i eventData) {
        return null;
    }
}
