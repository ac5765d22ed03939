/*
 * Thread-safe queue of domain j events that adds nothing to ConcurrentLinkedQueue.
 */
package io.selvedex.sdk.d;

import java.util.concurrent.ConcurrentLinkedQueue;

public class c extends ConcurrentLinkedQueue<io.selvedex.sdk.domain.model.j> {
}
