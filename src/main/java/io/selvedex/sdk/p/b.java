/*
 * Keeps the given queue of j events in field a and adds no behaviour.
 */
package io.selvedex.sdk.p;

import io.selvedex.sdk.domain.model.j;

import java.util.Queue;

public class b {
    public final Queue<j> a;

    public b(Queue<j> events) {
        this.a = events;
    }
}
