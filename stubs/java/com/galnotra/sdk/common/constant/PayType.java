// Stand-in for the publisher SDK's core: how an order was paid.
package com.galnotra.sdk.common.constant;

public enum PayType {
    /** Nothing was paid. */
    TYPE_NONE
}
