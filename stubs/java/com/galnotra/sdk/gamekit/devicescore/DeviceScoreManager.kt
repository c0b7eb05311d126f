// Stand-in for the publisher SDK's device-score kit: the score is worked out on the device from
// its CPU cores, CPU top frequency and memory (no score server is asked).
package com.galnotra.sdk.gamekit.devicescore

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.core.async.SimpleResultCallback
import org.json.JSONObject
import java.io.File
import kotlin.math.min
import kotlin.math.roundToInt

object DeviceScoreManager {
    /** Error code: the SDK has no context yet (LilithSDK.init not called). */
    private const val ERR_NOT_INITIALISED = 1

    private val mainHandler get() = Handler(Looper.getMainLooper())

    @Volatile
    private var cached: JSONObject? = null

    @Volatile
    private var cachedAt = 0L

    /** Answers on the main thread; [refresh] works the score out anew instead of reusing it. */
    fun getDeviceScoreAsync(refresh: Boolean, callback: SimpleResultCallback<JSONObject, Unit>) {
        val context = SDKConfig.getContext()
        if (context == null) {
            mainHandler.post { callback.onError(ERR_NOT_INITIALISED, "SDK not initialised", Unit) }
            return
        }
        val score = currentScore(context, if (refresh) 0L else Long.MAX_VALUE)
        mainHandler.post { callback.onSuccess(score) }
    }

    /**
     * The device score, reused when worked out less than [maxAgeMillis] ago: score (0-100), level
     * (high/mid/low), cpu_cores, cpu_max_freq_khz (0 when unreadable), total_memory (bytes),
     * device_model, hardware, abi.
     */
    @Synchronized
    fun currentScore(context: Context, maxAgeMillis: Long): JSONObject {
        val now = System.currentTimeMillis()
        val last = cached
        if (last != null && now - cachedAt < maxAgeMillis) {
            return JSONObject(last.toString())
        }
        val cores = Runtime.getRuntime().availableProcessors()
        val maxFreqKHz = (0 until cores).maxOfOrNull { cpuMaxFreqKHz(it) } ?: 0L
        val memInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memInfo)
        val totalMem = memInfo.totalMem
        val coreScore = min(cores, 8) / 8.0 * 40
        val memScore = min(totalMem / (1024.0 * 1024 * 1024), 12.0) / 12.0 * 40
        // An unreadable frequency counts as average.
        val freqScore = if (maxFreqKHz > 0) min(maxFreqKHz / 1_000_000.0, 3.0) / 3.0 * 20 else 10.0
        val score = (coreScore + memScore + freqScore).roundToInt()
        val result = JSONObject()
            .put("score", score)
            .put("level", if (score >= 70) "high" else if (score >= 40) "mid" else "low")
            .put("cpu_cores", cores)
            .put("cpu_max_freq_khz", maxFreqKHz)
            .put("total_memory", totalMem)
            .put("device_model", DeviceUtils.getDeviceModel())
            .put("hardware", Build.HARDWARE ?: "")
            .put("abi", DeviceUtils.getDeviceAbi())
        cached = result
        cachedAt = now
        return JSONObject(result.toString())
    }

    private fun cpuMaxFreqKHz(cpu: Int): Long = try {
        File("/sys/devices/system/cpu/cpu$cpu/cpufreq/cpuinfo_max_freq").readText().trim().toLong()
    } catch (e: Exception) {
        0L
    }
}
