// Stand-in for the publisher SDK's core: how an order was paid, with the number the cashier passes
// between its screens.
package com.galnotra.sdk.common.constant;

public enum PayType {
    /** Nothing was paid. */
    TYPE_NONE(0),
    TYPE_ALI(1),
    TYPE_WECHAT(2),
    TYPE_ALI_SCAN(3),
    TYPE_WECHAT_SCAN(4),
    /** Alipay's agreement (password-free) pay. */
    TYPE_ALI_SIGN_CONTRACT(5);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /** The type with that number, or TYPE_NONE. */
    public static PayType parseValue(int payType) {
        for (PayType type : values()) {
            if (type.payType == payType) {
                return type;
            }
        }
        return TYPE_NONE;
    }
}
