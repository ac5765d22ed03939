/*
 * Keeps a list of observers. The copy-on-write list can be iterated while others register, without
 * locking.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class m {
    public final List<IObserver> a = new CopyOnWriteArrayList<>();

    public void a(IObserver observer) {
        a.add(observer);
    }
}
