// Stand-in for the publisher SDK's payment types: a purchase request as the payment report reads
// it, with the cashier options that tie its steps together.
package com.galnotra.sdk.payment.iap

enum class IapProductType {
    INAPP,
    SUBS,
}

/** How the player prefers to pay; its type is what the report sends. */
class PaymentPreference(val type: String)

class CashierOptionParams(
    val paymentTraceId: String?,
    val forceIAP: Boolean?,
    val preference: PaymentPreference?,
    val bonusQuantity: Int?,
    val bonusName: String?,
)

class IapPurchaseRequest(
    val productId: String,
    val productType: IapProductType,
    val ext: String?,
    val cashierOptionParams: CashierOptionParams?,
)
