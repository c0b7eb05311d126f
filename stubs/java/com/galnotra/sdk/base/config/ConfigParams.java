// Stand-in for the publisher SDK's core: the SDK's settings, read by SDKConfig.load from the app's
// assets/sdk_config.json, plus the env id LilithSDK.initSDKConfig was given.
package com.galnotra.sdk.base.config;

import com.galnotra.sdk.common.log.LLHDebug;

import org.json.JSONObject;

public class ConfigParams {
    private final JSONObject settings;
    private volatile String gmEnvId;

    public ConfigParams(JSONObject settings) {
        this.settings = settings;
    }

    public String getAppId() {
        return settings.optString("app_id", "");
    }

    public String getGameId() {
        return settings.optString("game_id", "");
    }

    public String getPackName() {
        return settings.optString("pack_name", "");
    }

    public String getChannelId() {
        return settings.optString("channel_id", "");
    }

    /** "" while the build has no WeChat app. */
    public String getWechatAppId() {
        return settings.optString("wechat_app_id", "");
    }

    /** The env id of the last successful initSDKConfig, or null before it. */
    public String getGmEnvId() {
        return gmEnvId;
    }

    public void setGmEnvId(String gmEnvId) {
        this.gmEnvId = gmEnvId;
    }

    /** The settings' sdk_debug until LLHDebug.setDebugMode changes it. */
    public boolean isSDKDebug() {
        return LLHDebug.INSTANCE.getDebugMode();
    }

    public boolean isSettingsDebug() {
        return settings.optBoolean("sdk_debug", false);
    }

    public boolean isReportPurchaseFromDap() {
        return settings.optBoolean("report_purchase_from_dap", false);
    }

    public boolean isUseAdKit() {
        return settings.optBoolean("use_ad_kit", false);
    }

    /** The ad kit's settings (gdt, toutiao, channel_filter, white_lists), or null when there are none. */
    public JSONObject getAdKitSettings() {
        return settings.optJSONObject("ad_kit");
    }

    /** The file under the app's files dir that the report replacements write to. */
    public String getReportLogFile() {
        return settings.optString("report_log_file", "lilith_sdk_report.log");
    }

    /** The URL of the named web page (user_agreement, privacy_policy, ...), or "". */
    public String getWebPageUrl(String page) {
        JSONObject pages = settings.optJSONObject("web_pages");
        return pages == null ? "" : pages.optString(page, "");
    }

    /** The LAB (A/B test) value the settings' lab_params give for the key, or null. */
    public String getLabParam(String key) {
        JSONObject params = settings.optJSONObject("lab_params");
        Object value = params == null || key == null ? null : params.opt(key);
        return value == null ? null : value.toString();
    }

    /** The update package URL for the version, or "" when the settings name none. */
    public String getForceUpdateUrl(String version) {
        JSONObject urls = settings.optJSONObject("force_update_urls");
        return urls == null || version == null ? "" : urls.optString(version, "");
    }
}
