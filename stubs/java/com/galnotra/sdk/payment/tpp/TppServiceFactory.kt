// Stand-in for the publisher SDK's third-party payment service (Alipay / WeChat). There is no
// payment app or pay server here: the service makes and keeps orders (in SharedPreferences) and
// answers on the main thread. An order is unpaid unless a test's own call (testOnlyPayNextOrder)
// has the next one paid; so an app payment answers ERR_NOT_PAID, and a scan order's status stays 0.
// The agreement (password-free pay) is not signed unless a test signs it. What a test's call sets
// is kept in fields of this service only, so nothing stored can pay an order.
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.PaymentPluginManager
import java.util.concurrent.atomic.AtomicInteger

object TppServiceFactory {
    private val service = TppService()

    @JvmStatic
    fun getInstance(): TppService = service
}

class TppService internal constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val counter = AtomicInteger()

    /** Set by a test's own call: the next order made is paid. */
    @Volatile
    private var payNextOrder = false

    /** Set by a test's own call: the amount (cents) the signed agreement lets one payment take; -1 unsigned. */
    @Volatile
    private var agreementAmount = -1L

    /** The pay types the cashier offers, in its order. */
    fun getAvailablePayTypes(): List<PayType> =
        listOf(PayType.TYPE_ALI, PayType.TYPE_WECHAT, PayType.TYPE_ALI_SCAN, PayType.TYPE_WECHAT_SCAN)
            .filter { PaymentPluginManager.getInstance().isPayValid(it) }

    fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>) {
        val amount = agreementAmount
        answer(callback, CallResult.Success(
            if (amount >= 0) TppPaymentAgreementResult(TppPaymentAgreementSignStatus.SIGNED, amount)
            else TppPaymentAgreementResult(TppPaymentAgreementSignStatus.NOT_SIGNED, 0)
        ))
    }

    /** Makes the order and, with no payment app to take it, answers with whether it is paid. */
    fun requestPayAsync(activity: Activity, request: TppPaymentRequest, callback: ResultCallback<TppPayResult, Unit>) {
        val orderNo = newOrder(request) ?: return answer(callback, refused(request))
        answer(callback,
            if (isPaid(orderNo)) CallResult.Success(TppPayResult(request.payType, request.price))
            else CallResult.Error(ERR_NOT_PAID, "order $orderNo is not paid", Unit))
    }

    /** Makes the order and answers its QR code, valid for SCAN_TTL_MS. */
    fun requestScanToPayOrderAsync(activity: Activity, request: TppPaymentRequest, callback: ResultCallback<TppScanToPayOrder, Unit>) {
        val orderNo = newOrder(request) ?: return answer(callback, refused(request))
        val qrCode = Uri.Builder().scheme("tpp").authority("scan-to-pay")
            .appendQueryParameter("order_no", orderNo)
            .appendQueryParameter("pay_type", request.payType.name)
            .appendQueryParameter("amount", request.price.toString())
            .appendQueryParameter("currency", request.currency.orEmpty())
            .build().toString()
        answer(callback, CallResult.Success(TppScanToPayOrder(orderNo, qrCode, SCAN_TTL_MS)))
    }

    /** → 1 when the order is paid, 0 while it is not; an error for an order it never made. */
    fun queryOrderStatusAsync(orderNo: String, callback: ResultCallback<Int, Unit>) {
        answer(callback,
            if (!prefs().contains(orderNo)) CallResult.Error(ERR_NO_ORDER, "no order $orderNo", Unit)
            else CallResult.Success(if (isPaid(orderNo)) 1 else 0))
    }

    /** Test only: no one can pay here, so a test has the next order this service makes paid. */
    fun testOnlyPayNextOrder() {
        payNextOrder = true
    }

    /** Test only: signs the Alipay agreement, letting one payment take up to amount cents (-1 unsigns it). */
    fun testOnlySetAgreementSigned(amount: Long) {
        agreementAmount = amount
    }

    /** A new order's number, or null when the price is not above 0. */
    private fun newOrder(request: TppPaymentRequest): String? {
        if (request.price <= 0) return null
        val prefs = prefs()
        val orderNo = "T" + System.currentTimeMillis() + "%04d".format(counter.incrementAndGet() % 10000)
        prefs.edit().putBoolean(orderNo, payNextOrder).commit()
        payNextOrder = false
        return orderNo
    }

    private fun isPaid(orderNo: String): Boolean = prefs().getBoolean(orderNo, false)

    private fun refused(request: TppPaymentRequest) =
        CallResult.Error(ERR_ORDER_REFUSED, "no order for a price of ${request.price}", Unit)

    private fun <T> answer(callback: ResultCallback<T, Unit>, result: CallResult<T, Unit>) {
        handler.post { callback.onComplete(result) }
    }

    private fun prefs(): SharedPreferences =
        (SDKConfig.getContext() ?: throw IllegalStateException("the SDK is not initialised"))
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        /** The order is not paid: there is no payment app here to pay it. */
        const val ERR_NOT_PAID = -1
        /** No such order. */
        const val ERR_NO_ORDER = -3
        /** The service makes no order for a price of 0 or less (the cashier shows it in an alert). */
        const val ERR_ORDER_REFUSED = 50000001
        /** How long a scan order's QR code is valid. */
        const val SCAN_TTL_MS = 120_000L

        private const val PREFS = "lilith_sdk_tpp_orders"
    }
}
