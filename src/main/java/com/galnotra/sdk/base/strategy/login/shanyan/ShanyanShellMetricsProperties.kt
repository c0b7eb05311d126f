/*
 * Gives the nullable OneKeyLoginShellSizeMetrics nine read-only extension properties. Each one
 * calls the get function of the same name with its receiver every time it is read. Nothing is
 * cached, so a read always reflects what the getter returns at that moment.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics

// The property forms ShanyanLoginUI reads, handing on to the getters of ShanyanShellMetrics.kt. They
// live in their own file: in that one their JVM getters would clash with those functions.
internal val OneKeyLoginShellSizeMetrics?.dialogWidth get() = getDialogWidth(this)
/**
 * The receiver is passed as it is, so a null metrics object reaches the getter, which decides the
 * value for it.
 */
internal val OneKeyLoginShellSizeMetrics?.contentPadding get() = getContentPadding(this)
internal val OneKeyLoginShellSizeMetrics?.inputFieldHeight get() = getInputFieldHeight(this)
internal val OneKeyLoginShellSizeMetrics?.inputTextSize get() = getInputTextSize(this)
internal val OneKeyLoginShellSizeMetrics?.numFieldOffsetY get() = getNumFieldOffsetY(this)
internal val OneKeyLoginShellSizeMetrics?.buttonHeight get() = getButtonHeight(this)
internal val OneKeyLoginShellSizeMetrics?.privacyOffsetY get() = getPrivacyOffsetY(this)
internal val OneKeyLoginShellSizeMetrics?.bottomGap get() = getBottomGap(this)
internal val OneKeyLoginShellSizeMetrics?.privacyCheckBoxSize get() = getPrivacyCheckBoxSize(this)
