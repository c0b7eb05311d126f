// Stand-in for the publisher SDK's core: what it gives the ad kit (channel filter, debug logging)
// and keeps for it (the channel read from the package).
package com.galnotra.sdk.base.adapi;

public interface AdParamsProvider {
    boolean isChannelFiltered(String channel);

    void saveChannelInfo(String channel);

    boolean isLogDebug();
}
