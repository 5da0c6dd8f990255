/*
 * Runs GET requests to the app server on a thread pool and delivers the parsed JSON on the main
 * thread. get captures the response type through a TypeToken and passes it to request. request
 * builds the query with the stored token appended, performs the call in the background and posts
 * success or failure back through a main-looper handler.
 */
package com.zendelia.funlife.net

import android.os.Handler
import android.os.Looper
import com.google.gson.reflect.TypeToken
import com.hjq.gson.factory.GsonFactory
import com.zendelia.funlife.utils.ConfigUtils
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

object HttpUtils {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so simultaneous requests do
     * not wait for each other.
     */
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    inline fun <reified T> get(
        path: String,
        params: Map<String, Any?> = emptyMap(),
        noinline onSuccess: (T?) -> Unit = {},
        noinline onError: () -> Unit = {}
    ) = request(path, params, object : TypeToken<T>() {}.type, onSuccess, onError)

    fun <T> request(path: String, params: Map<String, Any?>, type: Type, onSuccess: (T?) -> Unit, onError: () -> Unit) {
        // The token is added last, so it replaces any "token" entry from the caller; a null value
        // is encoded as the text "null". Example: page 2 with token abc gives page=2&token=abc.
        val query = (params + ("token" to ConfigUtils.getToken())).entries
            .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
        executor.execute {
            val result = runCatching {
                val connection = URL("${UrlPath.HOST}/api/$path?$query").openConnection() as HttpURLConnection
                // Any status other than 200, a connection error or a parse error turns the result
                // into a failure, which calls onError.
                check(connection.responseCode == 200)
                GsonFactory.getSingletonGson().fromJson<T>(connection.inputStream.reader().readText(), type)
            }
            // Both callbacks run on the main thread, so they may update views.
            mainHandler.post { result.fold(onSuccess) { onError() } }
        }
    }
}
