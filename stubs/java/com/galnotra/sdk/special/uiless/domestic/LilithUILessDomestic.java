// Stand-in for the publisher SDK's core: the UI-less domestic flavour; the one LilithSDK instance
// is of this class.
package com.galnotra.sdk.special.uiless.domestic;

import com.galnotra.sdk.LilithSDK;

public class LilithUILessDomestic extends LilithSDK {
}
