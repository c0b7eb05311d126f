/*
 * Builds flat string maps that describe an in-app purchase and uploads them through the SDK's
 * internal log reporter. Each public entry point names one stage of a purchase: a request
 * received, a decision finished, a payment page launched, or an exception. The first three stages
 * go through report. report merges the purchase fields from buildPaymentParams, the device and
 * account fields from buildCommonParams, the stage name and any caller extras, and uploads them
 * under "client_payment_process". The exception stage builds a smaller map of its own and uploads
 * it under "client_payment_exception".
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHProductPayParams
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.toIapPurchaseRequest
import com.galnotra.sdk.report.LLHReport

object PaymentReporter {
    private const val TAG = "PaymentReporter"

    /**
     * The getter asks the factory on every access instead of caching an instance.
     */
    private val logReporter: LogReporter get() = LogReporterFactory.getInstance()

    @JvmStatic
    fun reportPaymentCall(payParams: LLHPayParams) {
        try {
            // Only product pay params are reported, and any other LLHPayParams subtype produces no
            // log. Conversion errors are caught so that reporting never throws into the payment
            // call.
            when (payParams) {
                is LLHProductPayParams -> {
                    val request = payParams.toIapPurchaseRequest()
                    report("payment_request_received", request, null)
                }
            }
        } catch (e: Exception) {
            LLog.e(TAG, "reportPaymentCall exception", e)
        }
    }

    @JvmStatic
    fun reportDecisionResult(request: IapPurchaseRequest, paramsMap: HashMap<String, String>?) {
        report("decision_finished", request, paramsMap)
    }

    @JvmStatic
    fun reportPaymentLaunch(request: IapPurchaseRequest, paramsMap: HashMap<String, String>?) {
        report("payment_page_launch", request, paramsMap)
    }

    @JvmStatic
    fun reportPaymentException(request: IapPurchaseRequest, extraParams: HashMap<String, String>?) {
        // Unlike report, this path catches no exceptions and adds no common device or account
        // fields. Nullable values pass through toString, so a request without cashier options
        // sends the text "null" for the trace id, bonus quantity and bonus name.
        val _gameId = SDKConfig.getConfigParams().gameId
        val _paymentTraceId = request.cashierOptionParams?.paymentTraceId
        val _productId = request.productId
        // Quantity is always reported as "1", here and in buildPaymentParams.
        val _quantity = "1"
        val _isSubs =
            if (request.productType != IapProductType.SUBS) "0"
            else "1"
        val params = hashMapOf<String, String>(
            "game_id" to _gameId,
            "payment_trace_id" to _paymentTraceId.toString(),
            "product_id" to _productId,
            "quantity" to _quantity,
            "is_sub" to _isSubs,
            "bonus_quantity" to request.cashierOptionParams?.bonusQuantity.toString(),
            "bonus_name" to request.cashierOptionParams?.bonusName.toString(),
        )
        // Caller extras are merged last, so they replace any built key of the same name.
        if (extraParams != null) params.putAll(extraParams)
        logReporter.uploadLogSDKInternal("client_payment_exception", params)
    }

    /**
     * Builds the payment map, tags it with actionType and uploads it. Any failure is logged and
     * swallowed.
     */
    private fun report(actionType: String, request: IapPurchaseRequest, extraParams: HashMap<String, String>?){
        LLog.d(TAG, "report $actionType")
        try {
            val paramsMap = buildPaymentParams(request)
            paramsMap["action_type"] = actionType
            // Extras are applied after action_type, so an extras entry named "action_type"
            // overrides the stage name.
            if (extraParams != null) paramsMap.putAll(extraParams)
            logReporter.uploadLogSDKInternal("client_payment_process", paramsMap)
        } catch (e: Exception) {
            LLog.e(TAG, "$actionType exception", e)
        }
    }

    /**
     * Missing cashier fields become empty strings here rather than "null". The exception is
     * payment_preference, which falls back to "native".
     */
    private fun buildPaymentParams(request: IapPurchaseRequest): HashMap<String, String> {
        val paymentParams = HashMap<String, String>()
        val _cashierParams = request.cashierOptionParams
        val _paymentTraceId = _cashierParams?.paymentTraceId ?: ""
        // With no cashier options the value is "1". With options, forceIAP true gives "1", and
        // false or null gives "0".
        val _forceIAP = _cashierParams.run { if (this == null) "1" else if (forceIAP == true) "1" else "0" }
        val _paymentPreference = _cashierParams.run { this?.preference?.type ?: "native" }
        val _bonusQuantity = _cashierParams?.bonusQuantity?.toString() ?: ""
        val _bonusName = _cashierParams?.bonusName ?: ""
        val _productId = request.productId
        val _quantity = "1"
        val _ext = request.ext ?: ""
        val _isSubs =
            if (request.productType != IapProductType.SUBS) "0"
            else "1"
        paymentParams["payment_trace_id"] = _paymentTraceId
        paymentParams["force_iap"] = _forceIAP
        paymentParams["payment_preference"] = _paymentPreference
        paymentParams["bonus_quantity"] = _bonusQuantity
        paymentParams["bonus_name"] = _bonusName
        paymentParams["product_id"] = _productId
        paymentParams["quantity"] = _quantity
        paymentParams["ext"] = _ext
        paymentParams["is_sub"] = _isSubs
        // Common params are merged after the purchase fields, so any key present in both takes the
        // common value.
        paymentParams.putAll(buildCommonParams())

        return paymentParams
    }

    private fun buildCommonParams(): HashMap<String, String> {
        val commonParams = HashMap<String, String>()

        // Without a context the game server fields are skipped, and only the app and account
        // fields below are sent.
        val params = SDKConfig.getContext()?.let { LLHReport.getGameServerReportParams(it) }
        params?.forEach { (key, value) ->
            commonParams[key] = value ?: ""
        }
        // The account service is resolved through the delegate each time this method runs.
        val accountService: AccountService by inject()
        commonParams["app_id"] = SDKConfig.getConfigParams().appId

        // With no signed-in user or role, toString yields the text "null" for app_uid, role_id and
        // ip.
        val _appUid = accountService.getCurrentUser()?.appUid.toString()
        commonParams["app_uid"] = _appUid
        val _roleId = accountService.getCurrentRoleInfo()?.roleId.toString()
        commonParams["role_id"] = _roleId
        val _ip = accountService.getCurrentUser()?.userInfo?.ip.toString()
        commonParams["ip"] = _ip

        return commonParams
    }
}
