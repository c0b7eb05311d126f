/*
 * Network interceptor that sends each request on and, when the response or failure looks like an
 * error, opens InterceptorActivity in a new task with the path, the status and the error details.
 * The response body is serialized with Gson and parsed as JSON. Bodies without a code pass
 * silently, as do codes 0 and -1 and whitelisted path/code pairs on the Android_Merge channel. A
 * CronetIOException with a non-zero status, or any other IOException, also opens the activity.
 * Each method first asks PatchProxy and, if the result is non-null, returns that instead of
 * running its own body.
 */
package jaldalix.common.host

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.common.host.main.debug.InterceptorActivity
import com.google.gson.Gson
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.io.IOException
import java.io.Serializable
import org.json.JSONObject

class DebugModeInterceptor : Interceptor {
    private val TAG = "DebugModeInterceptor"

    /**
     * Resolved on first use and then cached for the life of this interceptor, as is the channel
     * below.
     */
    private val appContext: Lazy<Context?> = lazy { resolveAppContext() }

    private val channel: Lazy<String> = lazy { resolveChannel() }

    private fun getContext(): Context? {
        val result = PatchProxy.proxy(
            emptyArray(),
            this,
            changeQuickRedirect,
            false,
            "26db2e49f8425f7aa68b0e4d06c9d0f4"
        )
        if (result != null) return result.result as Context?
        return appContext.value
    }

    private fun getChannel(): String {
        val result =
            PatchProxy.proxy(
                emptyArray(),
                this,
                changeQuickRedirect,
                false,
                "e597484a50e4468ff02f76a4a455eaaa"
            )
        if (result != null) return result.result as String
        return channel.value
    }

    // Error codes that are not reported for these paths on the merged channel
    private val whitelist = mutableListOf(
        Pair("/osdk/account/auto_login", 201101),
        Pair("/osdk/account/login", 201101)
    )

    private fun isWhitelisted(path: String, code: Int): Boolean {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(path, code),
            this,
            changeQuickRedirect,
            false,
            "981e33f26d5b7242b9a1bb94828a4fe5"
        )
        if (result != null) return result.result as Boolean
        for (pair in whitelist) {
            // A pair matches only when the path and the code both equal it and the channel is
            // Android_Merge; for example, /osdk/account/login with 201101 on another channel still
            // opens the activity.
            if (getChannel() == "Android_Merge" && pair.first == path && pair.second == code) return true
        }
        return false
    }

    override fun intercept(chain: Interceptor.Chain?): SsResponse<*>? {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(chain),
            this,
            changeQuickRedirect,
            false,
            "8bb3e2d74dae586d1cf2e57bc3f2c1c6"
        )
        if (result != null) return result.result as SsResponse<*>?

        // The outcome, a failure too, is kept, so the request is sent once however often it is read.
        val proceeded = lazy { runCatching { chain?.proceed(chain.request()) } }
        // getOrThrow rethrows the stored failure on each read, so every resolveResponse call after
        // a failed proceed throws that same exception.
        val response: Lazy<SsResponse<*>?> = lazy { proceeded.value.getOrThrow() }

        // Built before the checks so that the body checks and the exception handlers fill in one
        // intent; it is started only on the error paths.
        val intent = Intent(getContext(), InterceptorActivity::class.java)

        try {
            try {
                val res = Gson().toJson(resolveResponse(response)?.body())
                // If the body does not serialize to a JSON object, this throws, and the inner
                // catch returns the response unchanged.
                val jsonObject = JSONObject(res)
                if (!jsonObject.has("code")) {
                    return resolveResponse(response)
                }
                val code = jsonObject.getInt("code")
                if (code == 0 || code == -1) {
                    return resolveResponse(response)
                }
                if (isWhitelisted(chain?.request()?.path ?: "", code)) {
                    return resolveResponse(response)
                }
                Log.e(TAG, "path:${chain?.request()?.path} status_code:${resolveResponse(response)?.code()}")
                // The HTTP status goes in as status_code, while the body's own code is added later
                // as code.
                intent.putExtra("status_code", resolveResponse(response)?.code() as Serializable?)
                intent.putExtra("path", chain?.request()?.path)
                if (!jsonObject.has("code") || jsonObject.getInt("code") == 0) {
                    return resolveResponse(response)
                }

                resolveResponse(response)?.headers()?.let { headers ->
                    if (headers.isNotEmpty()) {
                        for (header in resolveResponse(response)!!.headers()) {
                            // Only the first header whose text contains x-tt-logid, in any letter
                            // case, is kept, and it is stored as the whole header string.
                            if (header.toString().contains("x-tt-logid", true)) {
                                intent.putExtra("logid", header.toString())
                                break
                            }
                        }
                    }
                }

                if(jsonObject.has("message")){
                    intent.putExtra("msg", jsonObject.getString("message"))
                }
                intent.putExtra("code", jsonObject.getInt("code"))
            } catch (e: Exception) {
                // If proceed failed, this rethrows that failure from inside the catch, so the
                // outer Cronet and IO handlers receive it; a parse failure on a good response just
                // returns that response.
                return resolveResponse(response)
            }
        } catch (e: CronetIOException) {
            // A zero statusCode passes without opening the activity.
            if (e.statusCode != 0) {
                Log.e(TAG, "path:${chain?.request()?.path} status_code:${e.statusCode}")
                intent.putExtra("status_code", e.statusCode)
                intent.putExtra("path", chain?.request()?.path)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                getContext()?.startActivity(intent)
            }
            // This rethrows the stored failure, so the caller still receives the exception after
            // the activity has been started.
            return resolveResponse(response)
        } catch (e: IOException) {
            // Any other IOException is reported with status -1, because it carries no HTTP status;
            // as above, the failure then reaches the caller.
            Log.e(TAG, "path:${chain?.request()?.path} status_code:-1")
            intent.putExtra("status_code", -1)
            intent.putExtra("path", chain?.request()?.path)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            getContext()?.startActivity(intent)
            return resolveResponse(response)
        }
        // Reached only when the body carried an error code that none of the checks above let
        // through.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        getContext()?.startActivity(intent)
        return resolveResponse(response)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * The first call runs the lazy proceed. Later calls reuse its value, or throw its failure again.
         */
        private fun resolveResponse(response: Lazy<SsResponse<*>?>): SsResponse<*>? {
            val result =
                PatchProxy.proxy(
                    arrayOf<Any?>(response),
                    null as Any?,
                    changeQuickRedirect,
                    true,
                    "2d2e99581c139addd5d151aa6f101493"
                )
            if (result != null) return result.result as SsResponse<*>?
            return response.value
        }
    }
}
