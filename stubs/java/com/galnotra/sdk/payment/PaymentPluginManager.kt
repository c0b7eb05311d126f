// Stand-in for the publisher SDK's payment plugin registry: which pay modules (Alipay, WeChat) and
// which of their ways to pay this build carries. It carries both modules and all their ways.
package com.galnotra.sdk.payment

import com.galnotra.sdk.common.constant.PayType
import java.util.EnumSet

class PaymentPluginManager private constructor() {
    private val pays: Set<PayType> = EnumSet.of(
        PayType.TYPE_ALI, PayType.TYPE_ALI_SIGN_CONTRACT, PayType.TYPE_ALI_SCAN,
        PayType.TYPE_WECHAT, PayType.TYPE_WECHAT_SCAN,
    )

    /** Whether this way to pay is in the build. */
    fun isPayValid(payType: PayType): Boolean = payType in pays

    /** Whether the module (Alipay or WeChat) the pay type belongs to is in the build. */
    fun isModuleValid(payType: PayType): Boolean = when (payType) {
        PayType.TYPE_ALI, PayType.TYPE_ALI_SIGN_CONTRACT, PayType.TYPE_ALI_SCAN -> PayType.TYPE_ALI in pays
        PayType.TYPE_WECHAT, PayType.TYPE_WECHAT_SCAN -> PayType.TYPE_WECHAT in pays
        else -> false
    }

    companion object {
        private val instance = PaymentPluginManager()

        fun getInstance(): PaymentPluginManager = instance
    }
}
