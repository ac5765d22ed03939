/*
 * Keeps a thread-safe queue of event packages and sends packages through p. Each send wraps the
 * caller's completion in a j, which puts failed packages back on this queue. a() drains the queue
 * into a fresh list so each package is taken only once, and a(Queue) flattens packages into their
 * events.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.store.SettingsStore;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class k {
    public final m a;
    public final p b;
    public final SettingsStore c;
    public final Queue<io.selvedex.sdk.p.b> d = new ConcurrentLinkedQueue<>();

    public k(m eventBus, p eventSender, SettingsStore settingsStore) {
        this.a = eventBus;
        this.b = eventSender;
        this.c = settingsStore;
    }

    public Queue<io.selvedex.sdk.p.b> a() {
        Queue<io.selvedex.sdk.p.b> unsentEventPackage = new LinkedList<>();
        io.selvedex.sdk.p.b eventPackage;
        // Polling until null also drains packages added while the loop runs. An empty queue gives
        // an empty list.
        while ((eventPackage = d.poll()) != null) {
            unsentEventPackage.add(eventPackage);
        }
        return unsentEventPackage;
    }

    public Queue<io.selvedex.sdk.domain.model.j> a(Queue<io.selvedex.sdk.p.b> eventPackages) {
        Queue<io.selvedex.sdk.domain.model.j> events = new LinkedList<>();
        for (io.selvedex.sdk.p.b eventPackage : eventPackages) {
            events.addAll(eventPackage.a);
        }
        return events;
    }

    public void a(io.selvedex.sdk.p.b eventPackage) {
        d.add(eventPackage);
    }

    public void a(io.selvedex.sdk.p.b eventPackage, Completion<Result<Response>> completion) {
        b.a(eventPackage, new j(this, completion));
    }
}
