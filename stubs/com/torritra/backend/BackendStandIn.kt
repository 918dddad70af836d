// Stand-in for the app's back end (which is not available here): a small HTTPS server on this
// machine (the JDK's com.sun.net.httpserver, each call routed to BackendApi), working on in-memory
// state seeded from stubs/backend-seed.json. Started by the README's start command and
// by the tests: BackendStandIn.start() (or startFor(context), which reads the port of the
// manifest's api_base_url). The app's TLS settings stay as they are: the server's RSA certificate
// is made trusted for this JVM through the javax.net.ssl.trustStore properties.
package com.torritra.backend

import android.content.Context
import android.content.pm.PackageManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

object BackendStandIn {
    const val DEFAULT_PORT = 8443
    private const val SEED_PROPERTY = "torritra.backend.seed"
    private const val SEED_PATH = "stubs/backend-seed.json"
    /** A java.lang.Runnable kept in the system properties that stops the server this JVM runs. */
    private const val STOPPER_KEY = "torritra.backend.stopper"
    private const val CERTIFICATE_KEY = "torritra.backend.certificate"
    private const val TRUST_STORE_KEY = "torritra.backend.truststore"
    private const val TRUST_PASSWORD = "backend-stand-in"

    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null
    private var api: BackendApi? = null

    /** The server's state: accounts, cards, words, lessons... as the app left them. */
    @Volatile lateinit var state: BackendState
        private set

    /** Base URL of the running server, such as "https://localhost:8443/". */
    val url: String get() = server?.let { "https://localhost:${it.address.port}/" } ?: error("The back-end stand-in is not started")

    val isStarted get() = server != null

    /**
     * While true, every call fails as a network failure does (the connection closes with no
     * answer), so a test can see the app's jobs retry; the state is left alone.
     */
    @Volatile var offline = false

    /**
     * One certificate for the whole JVM (kept as PEM in a system property, so every Robolectric
     * sandbox's server presents the same one): a client built after the first start trusts every
     * later server, restarts and other sandboxes included.
     */
    private val certificate: HeldCertificate by lazy {
        System.getProperty(CERTIFICATE_KEY)?.let { HeldCertificate.decode(it) } ?: HeldCertificate.Builder()
            .rsa2048()
            .commonName("localhost")
            .addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName("127.0.0.1")
            .build()
            .also { System.setProperty(CERTIFICATE_KEY, it.certificatePem() + it.privateKeyPkcs8Pem()) }
    }

    /** Every request the server answered, newest last: method, path and status code. */
    val log: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /**
     * Starts the server once: later calls return the running one. The state is seeded on the first
     * start and kept over a stop and a new start (reset() reseeds it). A server that another class
     * loader of this JVM started (another Robolectric sandbox) is stopped first, so the port is
     * this one's and its state is the one tests here can read.
     */
    @Synchronized
    fun start(port: Int = DEFAULT_PORT): BackendStandIn {
        if (server != null) return this
        (System.getProperties()[STOPPER_KEY] as? Runnable)?.run()
        if (!::state.isInitialized) reset()
        trust(certificate)
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        // The platform's TLS (Conscrypt in a Robolectric sandbox, where the JDK's own engine stalls
        // the handshake behind the JDK server) serves the certificate.
        val tls = handshake.sslContext()
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.httpsConfigurator = HttpsConfigurator(tls)
        s.createContext("/") { exchange -> answer(exchange) }
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.executor = executor
        // Started from a daemon thread, so the server's own thread is a daemon too and never keeps
        // the JVM alive.
        thread(isDaemon = true) { s.start() }.join()
        server = s
        System.getProperties()[STOPPER_KEY] = Runnable { stop() }
        return this
    }

    /** Starts the server on the port that the manifest's api_base_url names (8443 if it names none). */
    fun startFor(context: Context): BackendStandIn {
        val port = runCatching {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            java.net.URI(info.metaData.getString("api_base_url")).port.takeIf { it > 0 }
        }.getOrNull() ?: DEFAULT_PORT
        return start(port)
    }

    @Synchronized
    fun stop() {
        server?.let { runCatching { it.stop(0) } }
        executor?.shutdownNow()
        server = null; executor = null
        if ((System.getProperties()[STOPPER_KEY] as? Runnable)?.let { it.javaClass.classLoader == javaClass.classLoader } == true) {
            System.getProperties().remove(STOPPER_KEY)
        }
    }

    /** Reads the state under the lock the server's calls hold, e.g. `read { it.card(1, "es", "gato") }`. */
    @Synchronized
    fun <T> read(block: (BackendState) -> T): T = block(state)

    /** Puts the state back to the seed (accounts, tokens and everything the app changed). */
    @Synchronized
    fun reset() {
        state = BackendState(readSeed())
        api = BackendApi(state)
        log.clear()
    }

    private fun readSeed(): String {
        System.getProperty(SEED_PROPERTY)?.let { return File(it).readText() }
        var dir: File? = File("").absoluteFile
        while (dir != null) {
            File(dir, SEED_PATH).takeIf { it.isFile }?.let { return it.readText() }
            dir = dir.parentFile
        }
        error("No $SEED_PATH here or above ${File("").absolutePath}; set -D$SEED_PROPERTY=<file>")
    }

    /**
     * Points the JVM's default trust store at a PKCS12 file holding the certificate (written once
     * per JVM), which the default TrustManagerFactory (used by OkHttp's platform) reads whenever a
     * client is built. Set again on every start, in case something else changed it.
     */
    private fun trust(certificate: HeldCertificate) {
        val path = System.getProperty(TRUST_STORE_KEY) ?: run {
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("torritra-backend", certificate.certificate) }
            val file = File.createTempFile("torritra-backend-trust", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, TRUST_PASSWORD.toCharArray()) }
            file.absolutePath.also { System.setProperty(TRUST_STORE_KEY, it) }
        }
        System.setProperty("javax.net.ssl.trustStore", path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD)
    }

    private fun answer(ex: HttpExchange) {
        try {
            if (offline) { log += "${ex.requestMethod} ${ex.requestURI.rawPath} dropped (offline)"; return }
            val uri = ex.requestURI
            val url = ("https://localhost:${ex.localAddress.port}" + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")).toHttpUrl()
            val reply = try {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                synchronized(this) { api!!.handle(ex.requestMethod, url, ex.requestHeaders.getFirst("Authorization"), body) }
            } catch (e: Exception) {
                Reply(500, obj("detail" to "Server error: $e"))
            }
            log += "${ex.requestMethod} ${url.encodedPath} ${reply.code}"
            if (log.size > 1000) log.removeAt(0)
            val bytes = reply.bytes ?: reply.body?.toString()?.toByteArray() ?: ByteArray(0)
            if (bytes.isNotEmpty()) ex.responseHeaders.set("Content-Type", reply.type ?: "application/json; charset=utf-8")
            ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }
}
