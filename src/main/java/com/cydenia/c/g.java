/*
 * A process-wide notification centre: observers register under a name, and c hands an object to
 * each observer of that name on the calling thread. Registration and removal are synchronized,
 * while delivery iterates a copy-on-write list. An observer may therefore unregister during
 * delivery without breaking the loop.
 */
package com.cydenia.c;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通知中心
 */
public final class g {

    public interface b {
        void update(String notificatName, Object o);
    }

    private static final g A = new g();

    private final Map<String, List<b>> mObservers = new ConcurrentHashMap<String, List<b>>();

    public static g a() {
        return A;
    }

    public synchronized void a(final String name, final b observer) {
        List<b> observers = mObservers.get(name);
        if (observers == null) {
            observers = new CopyOnWriteArrayList<b>();
            mObservers.put(name, observers);
        }
        // Duplicates are not checked, so an observer added twice is notified twice.
        observers.add(observer);
    }

    public synchronized void b(final String name, final b observer) {
        final List<b> observers = mObservers.get(name);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    // 发送通知给 name 的每个观察者
    public void c(final String name, final Object o) {
        final List<b> observers = mObservers.get(name);
        if (observers != null) {
            for (b observer : observers) {
                observer.update(name, o);
            }
        }
    }
}
