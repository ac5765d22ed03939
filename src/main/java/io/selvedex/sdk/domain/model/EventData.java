/*
 * Pairs one j event with its c info.
 */
package io.selvedex.sdk.domain.model;

public class EventData {
    public final j event;
    public final c info;

    public EventData(j event, c info) {
        this.event = event;
        this.info = info;
    }
}
