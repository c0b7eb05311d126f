// Stand-in for the publisher SDK's log service: what it would upload is written to ReportLog
// instead, one line per upload with the log type and its parameters.
package com.galnotra.sdk.base.log

import com.galnotra.sdk.base.report.ReportLog
import org.json.JSONObject

interface LogReporter {
    fun uploadLogSDKInternal(type: String, params: Map<String, String>)
}

object LogReporterFactory {
    private val reporter = object : LogReporter {
        override fun uploadLogSDKInternal(type: String, params: Map<String, String>) {
            ReportLog.write(type, JSONObject(params))
        }
    }

    fun getInstance(): LogReporter = reporter
}
