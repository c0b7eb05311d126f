// Stand-in for the publisher SDK's core: its internal message bus. Observers are told each message
// in order of priority (higher first), on the sender's thread.
package com.galnotra.sdk.base.observer;

import java.util.ArrayList;
import java.util.List;

public class Observables {
    private static final Observables INTERNAL = new Observables();

    private final List<BaseObserver> observers = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public static Observables getInternal() {
        return INTERNAL;
    }

    /** Adds the observer once; adding it again changes nothing. */
    public synchronized void addObserver(BaseObserver observer, int priority) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        int i = 0;
        while (i < priorities.size() && priorities.get(i) >= priority) {
            i++;
        }
        observers.add(i, observer);
        priorities.add(i, priority);
    }

    public synchronized void deleteObserver(BaseObserver observer) {
        int i = observers.indexOf(observer);
        if (i >= 0) {
            observers.remove(i);
            priorities.remove(i);
        }
    }

    /** Removes every observer of the same class as the one given. */
    public synchronized void deleteObserverByClass(BaseObserver observer) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).getClass() == observer.getClass()) {
                observers.remove(i);
                priorities.remove(i);
            }
        }
    }

    /** Tells every observer added before the call; observers may add or remove others meanwhile. */
    public void notifyCmd(int msgId, Object... args) {
        List<BaseObserver> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(observers);
        }
        for (BaseObserver observer : snapshot) {
            observer.onUpdate(msgId, args);
        }
    }
}
