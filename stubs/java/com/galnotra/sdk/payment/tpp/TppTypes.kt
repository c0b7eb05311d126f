// Stand-in for the publisher SDK's third-party payment (Alipay / WeChat) types: a pay request and
// the answers of the service.
package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/** Prices are in cents. */
class TppPaymentRequest(
    val payType: PayType,
    val price: Int,
    val currency: String?,
    val name: String?,
    val desc: String?,
    val ext: String?,
    val notifyArea: String?,
    val goodsId: String?,
    val extraParams: Map<String, String>?,
) {
    /** The most an Alipay agreement (password-free) payment may take, in cents. */
    var maxAgreementPrice: Long = 0
}

class TppPayResult(val type: PayType, val price: Int)

enum class TppPaymentAgreementSignStatus {
    SIGNED,
    NOT_SIGNED,
}

/** The agreement's status and, when signed, the most it lets one payment take, in cents. */
class TppPaymentAgreementResult(val status: TppPaymentAgreementSignStatus, val amount: Long)

/** A scan-to-pay order: its number, the text of its QR code and how long the code is valid, in ms. */
class TppScanToPayOrder(val orderNo: String, val qrCode: String, val ttl: Long)
