// Stand-in for AppLog's set-up: keeps what it is told for AppLog.init.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    boolean imeiEnable;
    int uriConfig;
    boolean enablePlay;
    boolean autoTrackEnabled;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setImeiEnable(boolean enable) {
        imeiEnable = enable;
    }

    public void setUriConfig(int config) {
        uriConfig = config;
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        autoTrackEnabled = enable;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
