// Stand-in for the ad kit's context: the white lists (report type -> the events that reporter also
// reports), which the SDK fills from the settings' ad_kit.white_lists.
package com.galnotra.sdk.adkit.api

class AdContext(private val whiteLists: Map<String, Set<String>>) {
    fun needReport(reportType: String, event: String): Boolean = whiteLists[reportType]?.contains(event) == true
}

/** The event, or null when it is not in the white list of the strategy's report type. */
fun nullIfNotInWhite(strategy: BaseAdStrategy, adContext: AdContext, event: String): String? =
    event.takeIf { adContext.needReport(strategy.reportType, event) }
