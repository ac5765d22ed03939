/*
 * Callback that receives a single untyped argument on update.
 */
package io.selvedex.sdk.component;

public interface IObserver {
    void update(Object arg);
}
