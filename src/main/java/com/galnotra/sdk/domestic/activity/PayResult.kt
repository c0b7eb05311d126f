package com.galnotra.sdk.domestic.activity

import com.galnotra.sdk.common.constant.PayType

/** What PayActivity broadcasts when it closes: paid or not, the item, the amount in cents and how. */
class PayResult(val success: Boolean, val itemId: String, val price: Int, val payType: PayType)
