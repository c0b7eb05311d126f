// Stand-in for the publisher SDK's game-track (SLS log) service: the log parameters are built
// from the settings, the device and the signed-in account; client logs are written to ReportLog.
package com.galnotra.sdk.base.report;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.log.LLHDebug;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameTrackService {
    /** The tags every log of this app and device carries. */
    public Map<String, String> getSLSTagParam(Context context) {
        ConfigParams params = SDKConfig.INSTANCE.getConfigParams();
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("app_id", params.getAppId());
        tags.put("game_id", params.getGameId());
        tags.put("channel_id", params.getChannelId());
        tags.put("pack_name", params.getPackName());
        tags.put("pkg", context.getPackageName());
        tags.put("app_version", appVersion(context));
        tags.put("sdk_version", AppUtils.getSDKVersionName(context));
        tags.put("os", DeviceUtils.isHarmonyOS() ? "harmony" : "android");
        tags.put("os_version", DeviceUtils.getOSVersion());
        tags.put("device_model", DeviceUtils.getDeviceModel());
        tags.put("android_id", DeviceUtils.getAndroidId(context));
        return tags;
    }

    /** The parameters common to every log of this run and account. */
    public Map<String, String> getSLSCommonParam() {
        ConfigParams params = SDKConfig.INSTANCE.getConfigParams();
        Map<String, String> common = new LinkedHashMap<>();
        common.put("app_id", params.getAppId());
        common.put("game_id", params.getGameId());
        common.put("channel_id", params.getChannelId());
        common.put("log_session_id", DeviceUtils.getAliLogSessionId());
        common.put("language", DeviceUtils.getLilithLanguageCode(SDKConfig.INSTANCE.getLocale()));
        AccountService accounts = ServiceManager.getInstance().get(AccountService.class);
        User user = accounts == null ? null : accounts.getCurrentUser();
        common.put("app_uid", user == null ? "" : String.valueOf(user.appUid));
        common.put("lilith_id", user == null ? "" : user.userInfo.getLilithId());
        return common;
    }

    public void sendClientLog(String type, Map<String, String> content, boolean withPlatCommonParams) {
        try {
            JSONObject fields = new JSONObject()
                    .put("log_type", type)
                    .put("content", new JSONObject(content))
                    .put("pretest", LLHDebug.INSTANCE.getSlsPretest());
            Context context = SDKConfig.INSTANCE.getContext();
            if (withPlatCommonParams && context != null) {
                Map<String, String> common = new LinkedHashMap<>(getSLSTagParam(context));
                common.putAll(getSLSCommonParam());
                fields.put("common", new JSONObject(common));
            }
            ReportLog.write("client_log", fields);
        } catch (JSONException e) {
            throw new IllegalArgumentException("log not writable: " + type, e);
        }
    }

    private static String appVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
