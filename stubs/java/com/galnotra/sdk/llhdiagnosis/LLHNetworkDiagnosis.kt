// Stand-in for the publisher SDK's network diagnosis: it keeps what the game tells it and, on tag,
// resolves the policy domain and opens a TCP connection to it (port 443, or 80 and 443 with
// multiple-port detection), answering with what happened as JSON.
package com.galnotra.sdk.llhdiagnosis

import android.content.Context
import com.galnotra.sdk.common.util.LLog
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap

object LLHNetworkDiagnosis {
    private const val TAG = "LLHNetworkDiagnosis"
    private const val TYPE_TAG = "tag"
    private const val CONNECT_TIMEOUT_MS = 3000

    @Volatile
    private var utdid = ""

    @Volatile
    private var userInfo: LLHDiagnosisUserInfo? = null

    private val extensions = ConcurrentHashMap<String, String>()

    @Volatile
    private var policyDomain = ""

    @Volatile
    private var multiplePortsDetect = false

    fun setUtdid(@Suppress("UNUSED_PARAMETER") context: Context?, utdid: String?) {
        this.utdid = utdid ?: ""
    }

    fun setUserInfo(userInfo: LLHDiagnosisUserInfo?) {
        this.userInfo = userInfo
    }

    /** Adds the pairs to the kept ones (a key given again takes the new value). */
    fun updateExtensions(extensions: Map<String, String>) {
        this.extensions.putAll(extensions)
    }

    fun setPolicyDomain(domain: String?) {
        policyDomain = domain?.trim() ?: ""
    }

    fun setMultiplePortsDetect(enable: Boolean) {
        multiplePortsDetect = enable
    }

    /** Runs on the caller's thread and answers callback.onComplete("tag", resultJson). */
    fun tag(desc: String?, callback: LLHNetworkDiagnosisCallback) {
        val domain = policyDomain
        val result = JSONObject()
            .put("desc", desc ?: "")
            .put("domain", domain)
            .put("utdid", utdid)
            .put("uid", userInfo?.uid ?: "")
            .put("game_id", userInfo?.gameId ?: "")
            .put("extensions", JSONObject(extensions as Map<*, *>))
        if (domain.isEmpty()) {
            result.put("ok", false).put("error", "no policy domain set")
            callback.onComplete(TYPE_TAG, result.toString())
            return
        }
        val started = System.nanoTime()
        val addresses = try {
            InetAddress.getAllByName(domain).toList()
        } catch (e: Exception) {
            result.put("dns", JSONObject().put("ok", false).put("error", e.toString()))
            result.put("ok", false)
            callback.onComplete(TYPE_TAG, result.toString())
            return
        }
        result.put(
            "dns", JSONObject()
                .put("ok", true)
                .put("ms", (System.nanoTime() - started) / 1_000_000)
                .put("ips", JSONArray(addresses.map { it.hostAddress }))
        )
        val ports = if (multiplePortsDetect) listOf(80, 443) else listOf(443)
        val connects = JSONArray()
        var anyConnected = false
        for (port in ports) {
            val probe = connect(addresses.first(), port)
            anyConnected = anyConnected || probe.getBoolean("ok")
            connects.put(probe)
        }
        result.put("tcp", connects).put("ok", anyConnected)
        LLog.d(TAG, "tag: $result")
        callback.onComplete(TYPE_TAG, result.toString())
    }

    private fun connect(address: InetAddress, port: Int): JSONObject {
        val probe = JSONObject().put("ip", address.hostAddress).put("port", port)
        val started = System.nanoTime()
        try {
            Socket().use { it.connect(InetSocketAddress(address, port), CONNECT_TIMEOUT_MS) }
            probe.put("ok", true)
        } catch (e: Exception) {
            probe.put("ok", false).put("error", e.toString())
        }
        return probe.put("ms", (System.nanoTime() - started) / 1_000_000)
    }
}
