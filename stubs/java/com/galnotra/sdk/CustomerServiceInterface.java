// Stand-in for the publisher SDK's core: the customer-service types.
package com.galnotra.sdk;

public interface CustomerServiceInterface {
    /** Told the page's message state: 1 new messages, 2 messages read. */
    interface CustomerServiceListener {
        void onReceiveNotification(int state);
    }
}
