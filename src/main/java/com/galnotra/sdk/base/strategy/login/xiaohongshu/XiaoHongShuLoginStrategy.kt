/*
 * Handles no login: doPreLogin does nothing, and doAction forwards share commands to
 * XiaoHongShuShareHelper, reporting success only when it returns 0.
 */
package com.galnotra.sdk.base.strategy.login.xiaohongshu

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType

/**
 * 小红书策略, 仅处理分享: [doAction] 交给 [XiaoHongShuShareHelper] 调起 com.xingin.xhs.
 */
class XiaoHongShuLoginStrategy(
    activity: Activity,
    type: LoginType,
    preLoginListener: BaseLoginStrategy.PreLoginListener?
) : BaseLoginStrategy(activity, type, preLoginListener) {

    override fun doPreLogin(loginInfo: Map<String, String>?) {}

    override fun doAction(cmd: Int, params: Bundle?, listener: ActionListener?) {
        when (cmd) {
            // 分享类命令
            10, 19, 12, 13 -> {
                // Missing params skip the helper and report -1; otherwise the helper's code is
                // passed through as the result.
                val ret = params?.let { XiaoHongShuShareHelper.share(activity, cmd, it) } ?: -1
                listener?.onResult(ret == 0, ret, null)
            }
            else -> {
                // Any other command fails with -1.
                listener?.onResult(false, -1, null)
            }
        }
    }

    override fun getLoginName(): String = "XiaoHongShu"
}
