// Stand-in for the publisher SDK's payment types: the parameters of a pay call, and the purchase
// request made from a product's.
package com.galnotra.sdk.payment

import com.galnotra.sdk.payment.iap.CashierOptionParams
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapPurchaseRequest

open class LLHPayParams(val cashierOptionParams: CashierOptionParams?)

/** A one-off product: its id, price in cents, name, description and the game's context (ext). */
class LLHProductPayParams(
    val productId: String,
    val price: Int,
    val name: String?,
    val desc: String?,
    val ext: String?,
    cashierOptionParams: CashierOptionParams?,
) : LLHPayParams(cashierOptionParams)

fun LLHProductPayParams.toIapPurchaseRequest(): IapPurchaseRequest =
    IapPurchaseRequest(productId, IapProductType.INAPP, ext, cashierOptionParams)
