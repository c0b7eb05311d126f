// Stand-in for the publisher SDK's core: the application and device facts LilithSDK exports.
package com.galnotra.sdk.base.model;

public class ExportApplicationInfo {
    private final String androidId;
    private final String googleAid;
    private final String os;
    private final String osVersion;
    private final String deviceModel;
    private final String appID;
    private final String packageName;
    private final String gameID;
    private final String channel;

    public ExportApplicationInfo(String androidId, String googleAid, String os, String osVersion,
                                 String deviceModel, String appID, String packageName,
                                 String gameID, String channel) {
        this.androidId = androidId;
        this.googleAid = googleAid;
        this.os = os;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appID = appID;
        this.packageName = packageName;
        this.gameID = gameID;
        this.channel = channel;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getGoogleAid() {
        return googleAid;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppID() {
        return appID;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getGameID() {
        return gameID;
    }

    public String getChannel() {
        return channel;
    }
}
