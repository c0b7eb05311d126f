// Stand-in for the publisher SDK's core: the configuration given to LilithSDK.initSDKConfig.
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;

public class LLHConfiguration {
    private String envId;
    private AreaCodeType areaCodeType;
    private PublisherType publisherType;

    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public void setAreaCodeType(AreaCodeType areaCodeType) {
        this.areaCodeType = areaCodeType;
    }

    public void setPublisherType(PublisherType publisherType) {
        this.publisherType = publisherType;
    }
}
