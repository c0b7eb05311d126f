// Stand-in for the publisher SDK's core: who publishes the game.
package com.galnotra.sdk.common.constant;

public enum PublisherType {
    TYPE_LILITH
}
