// Stand-in for the publisher SDK's core: the SDK's configuration holder (settings, context, locale).
package com.galnotra.sdk.base.config

import android.content.Context
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject
import java.util.Locale

object SDKConfig {
    private const val TAG = "SDKConfig"

    /** The settings file in the app's assets. */
    const val SETTINGS_FILE = "sdk_config.json"

    /** A system property holding a JSON object whose keys replace the settings file's (./run: SDK_CONFIG). */
    const val SETTINGS_PROPERTY = "sdk.config"

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var params = ConfigParams(JSONObject())

    @Volatile
    private var currentLocale: Locale = Locale.getDefault()

    val isUseAdKit: Boolean get() = params.isUseAdKit

    /** The SDK's debug mode (LLHDebug). */
    val isDebug: Boolean get() = LLHDebug.debugMode

    fun getConfigParams(): ConfigParams = params

    /** The application context, or null before LilithSDK.init. */
    fun getContext(): Context? = appContext

    fun getLocale(): Locale = currentLocale

    fun setLocale(locale: Locale) {
        currentLocale = locale
    }

    /**
     * Reads the settings file; a missing or broken file leaves every setting empty. The keys of the
     * sdk.config system property's JSON object, when set, replace the file's.
     */
    fun load(context: Context) {
        appContext = context.applicationContext ?: context
        val settings = try {
            context.assets.open(SETTINGS_FILE).bufferedReader().use { JSONObject(it.readText()) }
        } catch (e: Exception) {
            LLog.w(TAG, "no usable $SETTINGS_FILE in assets", e)
            JSONObject()
        }
        System.getProperty(SETTINGS_PROPERTY)?.let { override ->
            try {
                val values = JSONObject(override)
                values.keys().forEach { settings.put(it, values.get(it)) }
            } catch (e: Exception) {
                LLog.w(TAG, "$SETTINGS_PROPERTY is not a JSON object", e)
            }
        }
        params = ConfigParams(settings)
    }
}
