/*
 * Holds one process-wide event listener in a static field. Any caller can replace it or read it
 * back, with no synchronization.
 */
package com.igaworks.v2.core;

import io.selvedex.sdk.domain.model.EventData;

public class AdBrixRm {
    private static EventListener eventListener;

    public interface EventListener {
        void onEvent(EventData eventData);
    }

    public static EventListener getEventListener() {
        return eventListener;
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }
}
