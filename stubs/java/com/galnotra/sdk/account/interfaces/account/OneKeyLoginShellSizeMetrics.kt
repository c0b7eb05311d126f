// Stand-in for the publisher SDK's account module interface: the sizes (dp) the account module's
// own login shell uses, so a one-key login page can match it.
package com.galnotra.sdk.account.interfaces.account

data class OneKeyLoginShellSizeMetrics(
    val dialogWidthDp: Int = 340,
    val contentPaddingDp: Int = 15,
    val titleBarPaddingVerticalDp: Int = 12,
    val inputFieldHeightDp: Int = 40,
    val inputTextSizeDp: Int = 14,
    val numFieldOffsetYDp: Int = 20,
    val buttonHeightDp: Int = 44,
    val buttonTextSizeDp: Int = 16,
    val buttonMarginTopDp: Int = 15,
    val privacyTextSizeDp: Int = 11,
    val privacyOffsetYDp: Int = 70,
    val bottomGapDp: Int = 20,
    val thirdPartyIconSizeDp: Int = 24,
    val thirdPartyIconMarginDp: Int = 6,
    val privacyCheckBoxSizeDp: Int = 13,
    val privacyCheckBoxGapDp: Int = 5,
)
