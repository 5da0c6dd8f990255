// Stand-in for the app's backend server: an HTTP server on loopback that answers the app's API from stubs/backend.json.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalTime

object BackendServer {
    private const val PAGE_SIZE = 4
    private val gson = Gson()
    private val data = gson.fromJson(File("stubs/backend.json").readText(), JsonObject::class.java)
    private val phones = HashMap<String, String>()
    private val vipPhones = HashSet<String>()
    val clicks = ArrayList<String>()
    val tasks = ArrayList<String>()
    private var server: HttpServer? = null

    fun start(port: Int) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/") { exchange -> synchronized(this@BackendServer) { answer(exchange) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun setVip(phone: String) {
        vipPhones.add(phone)
    }

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: Any? = when (exchange.requestURI.path.removePrefix("/api/")) {
            "login" -> query["phone"]?.takeIf { it.isNotEmpty() }?.let { phone ->
                phones[token(phone)] = phone
                user(phone)
            }
            "user/info" -> user(phones[query["token"]])
            "banner" -> data.getAsJsonObject("banners")[query["position"]]
            "goods" -> {
                val page = query["page"]?.toIntOrNull() ?: 1
                data.getAsJsonArray("goods").drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
            }
            "zero" -> mapOf(
                "countdown" to 86400 - LocalTime.now().toSecondOfDay(),
                "goodsList" to data.getAsJsonArray("zeroGoods")
            )
            "popup" -> {
                val popup = data.getAsJsonObject("popups").getAsJsonObject(query["position"])
                val version = popup["version"].asString
                val newer = version > query["version"].orEmpty() ||
                    version == query["version"] && popup["popupTime"].asString > query["time"].orEmpty()
                mapOf("popupNewVo" to popup.takeIf { newer })
            }
            "task/check" -> tasks.add(query["taskId"].orEmpty())
            "click" -> clicks.add(query.filterKeys { it != "token" }.toString())
            else -> null
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun token(phone: String) = "t" + phone.hashCode().toUInt()

    private fun user(phone: String?): Map<String, Any?> {
        val vip = phone in vipPhones
        return mapOf(
            "user" to mapOf(
                "nickName" to (phone?.let { "用户" + it.takeLast(4) } ?: "游客"),
                "token" to phone?.let { token(it) },
                "vipLevel" to if (vip) 2 else 1
            ),
            "account" to mapOf("balance" to "0.00", "waitAmount" to "0.00", "receiveAmount" to "0.00"),
            "reducePrice" to data["reducePrice"].asString
        )
    }
}
