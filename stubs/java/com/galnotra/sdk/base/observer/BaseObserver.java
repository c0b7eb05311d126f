// Stand-in for the publisher SDK's core: an observer of the SDK's internal messages (Observables).
package com.galnotra.sdk.base.observer;

public abstract class BaseObserver {
    /** One message: its id and the arguments the sender passed to Observables.notifyCmd. */
    public abstract void onUpdate(int msgId, Object[] args);
}
