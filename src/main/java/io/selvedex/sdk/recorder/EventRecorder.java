/*
 * Implements EventSink by adding each sent ActionEvent to the given d.c queue, on the caller's
 * thread.
 */
package io.selvedex.sdk.recorder;

import io.selvedex.sdk.event.ActionEvent;

public class EventRecorder implements EventSink {
    public final io.selvedex.sdk.d.c eventQueue;

    public EventRecorder(io.selvedex.sdk.d.c eventQueue) {
        this.eventQueue = eventQueue;
    }

    @Override
    public void send(ActionEvent event) {
        eventQueue.add(event);
    }
}
