/*
 * Declares a single-method contract for accepting an ActionEvent.
 */
package io.selvedex.sdk.recorder;

import io.selvedex.sdk.event.ActionEvent;

public interface EventSink {
    void send(ActionEvent event);
}
