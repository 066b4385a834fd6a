// Stand-in for the cloud update server: a small HTTP server on this machine (127.0.0.1, a port of
// its choosing) that answers the module's version check and serves the program file. It checks each
// check request's signature headers (X-WSSE, X-Date, Content-MD5) with the access and secret keys
// it is given, compares the module's version in the request with the program it holds, and answers
// with the fields of the app's UpdateProgramInfo. The program file it builds itself from its version
// and size: a head of 0x20040 bytes, then the program, whose first 32 bytes hold its version text.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class UpdateServer(private val accessKey: String, private val secretKey: String) {
    /** The program it holds. */
    var version = "V1.1.0"
    var notes = "Sharper image at long range."
    var programSize = 70 * 1024

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Where the app reaches it. */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext(CHECK_PATH) { exchange -> answering(exchange) { check(it) } }
        server.createContext("/program/") { exchange -> answering(exchange) { serveProgram(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The program's file as served: the head, then the program. */
    fun programFile(): ByteArray = ByteArray(HEAD_SIZE) + program()

    fun program(): ByteArray =
        version.toByteArray().copyOf(32) + ByteArray(programSize - 32) { (it * 31 + 7).toByte() }

    private fun answering(exchange: HttpExchange, answer: (HttpExchange) -> Unit) {
        try {
            answer(exchange)
        } finally {
            exchange.close()
        }
    }

    private fun fileName() = "firmware_$version.bin"

    private fun check(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        @Suppress("UNCHECKED_CAST")
        val params = Gson().fromJson(String(body), Map::class.java) as Map<String, String>
        val headers = exchange.requestHeaders
        val wsse = Regex("(\\w+)=\"([^\"]*)\"").findAll(headers.getFirst("X-WSSE") ?: "")
            .associate { it.groupValues[1] to it.groupValues[2] }
        val digest = md5(Base64.getEncoder().encode(body))
        val created = wsse["Created"]
        val signed = hmac(CHECK_PATH + digest + wsse["Nonce"] + created)
        if (headers.getFirst("Content-MD5") != digest || created != headers.getFirst("X-Date") ||
            wsse["Username"] != "$accessKey\\${params["sn"]}" || wsse["PasswordDigest"] != signed
        ) {
            return reply(exchange, 401, mapOf("message" to "signature does not match"))
        }
        val current = params["SWVersion"] ?: return reply(exchange, 400, mapOf("message" to "no SWVersion"))
        val answer = if (compare(version, current) > 0) {
            mapOf(
                "hasNewVersion" to true, "version" to version, "packageUrl" to "$url/program/${fileName()}",
                "md5" to md5(programFile()), "attention" to notes
            )
        } else {
            mapOf("hasNewVersion" to false, "version" to current, "packageUrl" to "", "md5" to "", "attention" to "")
        }
        reply(exchange, 200, answer)
    }

    private fun serveProgram(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/program/${fileName()}") return exchange.sendResponseHeaders(404, -1)
        val file = programFile()
        exchange.sendResponseHeaders(200, file.size.toLong())
        exchange.responseBody.write(file)
    }

    private fun reply(exchange: HttpExchange, code: Int, answer: Map<String, Any>) {
        val json = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, json.size.toLong())
        exchange.responseBody.write(json)
    }

    private fun hmac(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secretKey.toByteArray(), "HmacSHA256")) }
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray()))
    }

    companion object {
        private const val CHECK_PATH = "/upgrade/device/version/check"
        private const val HEAD_SIZE = 0x20040

        private fun md5(bytes: ByteArray) =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        /** Versions compared number by number: V1.10.0 is newer than V1.9.2. */
        private fun compare(a: String, b: String): Int {
            val x = Regex("\\d+").findAll(a).map { it.value.toInt() }.toList()
            val y = Regex("\\d+").findAll(b).map { it.value.toInt() }.toList()
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
