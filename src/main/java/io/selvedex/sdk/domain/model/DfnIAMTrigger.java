/*
 * Immutable trigger with a type, an event name and a priority.
 */
package io.selvedex.sdk.domain.model;

public class DfnIAMTrigger {
    public final String type;
    public final String evt;
    public final int priority;

    public DfnIAMTrigger(String type, String evt, int priority) {
        this.type = type;
        this.evt = evt;
        this.priority = priority;
    }
}
