// Stand-in for the ad kit's configuration, read from the SDK settings (assets/sdk_config.json): the
// ad_kit section's GDT app id and key and Toutiao app id, and the settings' channel_id, app_id and
// sdk_debug.
package com.galnotra.sdk.adkit.api

import com.galnotra.sdk.base.config.SDKConfig

object AdConfig {
    class AdConfigInfo(val guangDianTong: GuangDianTong?, val toutiao: Toutiao?, val packInfo: PackInfo, val appInfo: AppInfo)
    class GuangDianTong(val appId: String, val appKey: String)
    class Toutiao(val appId: String)
    class PackInfo(val channelId: String)
    class AppInfo(val appId: String)

    /** null when the settings have no ad_kit section; a platform is null when the section names none. */
    val adConfigInfo: AdConfigInfo?
        get() {
            val params = SDKConfig.getConfigParams()
            val adKit = params.adKitSettings ?: return null
            return AdConfigInfo(
                adKit.optJSONObject("gdt")?.let { GuangDianTong(it.optString("app_id"), it.optString("app_key")) },
                adKit.optJSONObject("toutiao")?.let { Toutiao(it.optString("app_id")) },
                PackInfo(params.channelId), AppInfo(params.appId))
        }

    val isSDKDebug: Boolean get() = SDKConfig.getConfigParams().isSettingsDebug
}
