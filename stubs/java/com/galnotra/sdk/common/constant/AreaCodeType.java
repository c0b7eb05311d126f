// Stand-in for the publisher SDK's core: the region a configuration is for.
package com.galnotra.sdk.common.constant;

public enum AreaCodeType {
    TYPE_DOMESTIC
}
