/*
 * Creates, on first request, one shared Retrofit client and the Gson it parses with. getInstance
 * builds Gson first, with Realm-aware type adapters and a field filter. It then hands that same
 * Gson to buildRetrofitInstance, so every response body is decoded through those adapters, and
 * callers get both from the instance. The application instance must exist before the first
 * getInstance call, since building the client reads its cache directory and manifest metadata.
 */
package com.torritra.commons.network

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torritra.TorriTraApplication
import com.torritra.commons.network.helpers.BooleanRealmConverter
import com.torritra.commons.network.helpers.CardRealmConverter
import com.torritra.commons.network.helpers.DictionaryAvailableRealmConverter
import com.torritra.commons.network.helpers.DictionaryLocaleRealmConverter
import com.torritra.commons.network.helpers.HintRealmListConverter
import com.torritra.commons.network.helpers.IntegerRealmConverter
import com.torritra.commons.network.helpers.ParagraphRealmConverter
import com.torritra.commons.network.helpers.PostInterceptor
import com.torritra.commons.network.helpers.StringRealmConverter
import com.torritra.commons.network.helpers.TokenRealmConverter
import com.torritra.commons.network.helpers.TransliterationConverter
import com.torritra.commons.network.helpers.WordRealmConverter
import com.torritra.commons.persistent.model.CardsListModel
import com.torritra.commons.persistent.model.DictionariesAvailableListModel
import com.torritra.commons.persistent.model.DictionaryLocaleListModel
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.ParagraphModel
import com.torritra.commons.persistent.model.TokenModel
import com.torritra.commons.persistent.model.TransliterationListModel
import com.torritra.commons.persistent.model.WordsListModel
import com.torritra.commons.persistent.model.realm.RealmBoolean
import com.torritra.commons.persistent.model.realm.RealmInteger
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.util.TorriTraUtils

import io.realm.RealmList
import io.realm.RealmObject

import okhttp3.Cache
import okhttp3.CipherSuite
import okhttp3.ConnectionPool
import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.Collections
import java.util.concurrent.TimeUnit

/** Runs callbacks on the main looper. */
private object MainThreadExecutor : java.util.concurrent.Executor {
    /**
     * The handler is bound to the main looper; execute only queues the command there and returns
     * at once, so the callback runs later on the main thread.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

/**
 * With a private constructor, getInstance is the only creator; both fields are exposed so callers
 * can create services and parse JSON with the same adapters.
 */
class RestClient private constructor(
        val retrofit: Retrofit,
        val gson: Gson
) {
    companion object {
        private const val HTTP_BASE_TEST: String = "https://qa3.service.example/"
        private const val HTTP_BASE_PROD: String = "https://www.service.example/"

        /**
         * Null until buildRetrofitInstance first runs; each build replaces it with the new
         * Dispatcher handed to OkHttp.
         */
        private var dispatcher: Dispatcher? = null

        /**
         * The cached client, read and written only inside the synchronized getInstance.
         */
        private var instance: RestClient? = null

        private fun buildGson(): Gson {
            val gsonBuilder = GsonBuilder()

            gsonBuilder.setExclusionStrategies(
                    object : ExclusionStrategy {
                        override fun shouldSkipClass(clazz: Class<*>): Boolean {
                            return false
                        }

                        // Drops fields whose declaring class is RealmObject itself; fields
                        // declared in model subclasses are kept, so only the base class's own
                        // state is left out.
                        override fun shouldSkipField(f: FieldAttributes): Boolean {
                            return f.declaringClass == RealmObject::class.java
                        }
                    }
            )

            // Start DB Converters
            // REALM STUFF
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<RealmList<RealmInteger>>() {}.type,
                    IntegerRealmConverter()
            )
            // Each adapter is keyed by the exact parameterized type from its TypeToken, so this
            // one applies to RealmList<RealmString> and not to other RealmList element types.
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<RealmList<RealmString>>() {}.type,
                    StringRealmConverter()
            )
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<RealmList<RealmBoolean>>() {}.type,
                    BooleanRealmConverter()
            )
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<RealmList<HintModel>>() {}.type,
                    HintRealmListConverter()
            )

            // The whole list-model type is registered here, so CardRealmConverter handles an
            // entire CardsListModel, not a field inside it.
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<CardsListModel>() {}.type,
                    CardRealmConverter()
            )

            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<WordsListModel>() {}.type,
                    WordRealmConverter()
            )

            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<RealmList<ParagraphModel>>() {}.type,
                    ParagraphRealmConverter()
            )

            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<RealmList<TokenModel>>() {}.type,
                    TokenRealmConverter()
            )

            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<DictionariesAvailableListModel>() {}.type,
                    DictionaryAvailableRealmConverter()
            )
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<DictionaryLocaleListModel>() {}.type,
                    DictionaryLocaleRealmConverter()
            )
            gsonBuilder.registerTypeAdapter(
                    object : TypeToken<TransliterationListModel>() {}.type,
                    TransliterationConverter()
            )

            // End DB Converters
            return gsonBuilder.create()
        }

        private fun buildRetrofitInstance(gson: Gson): Retrofit {
            // 10 * 1024 * 1024 = 10,485,760 bytes; the L suffix makes the product a Long.
            val cacheSize = 10 * 1024 * 1024L // 10MB
            // Throws NullPointerException if the application instance has not been set yet.
            val app = TorriTraApplication.instance!!
            val cacheDirectory = app.cacheDir
            val cache = Cache(cacheDirectory, cacheSize)

            // Only TLS 1.2 with these three suites is offered, so a server that accepts none of
            // them fails the handshake. With this as the sole spec, OkHttp refuses plain http
            // URLs.
            val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA
                    )
                    .build()

            // The builder is left unbuilt so that interceptors and the dispatcher can be added
            // before build() below; it uses a fresh ConnectionPool and 60-second connect and read
            // timeouts.
            val okHttpClient = okhttp3.OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .connectionPool(ConnectionPool())
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .cache(cache)

            val logging = HttpLoggingInterceptor()
            // BODY logs request and response lines, headers and full bodies.
            logging.level = HttpLoggingInterceptor.Level.BODY

            // interceptors() is the builder's mutable list, so PostInterceptor becomes an
            // application interceptor: it runs once per call, including calls answered from the
            // cache.
            okHttpClient.interceptors().add(PostInterceptor())

            if (TorriTraUtils.isDebug()) {
                // As a network interceptor, the logger sees only requests that reach the network,
                // not cache hits.
                okHttpClient.addNetworkInterceptor(logging)
            }

            dispatcher = Dispatcher()
            okHttpClient.dispatcher(dispatcher!!)

            // The manifest's api_base_url setting names the back end; the production address is the
            // fallback, and the test address is never referenced.
            val baseUrl = TorriTraUtils.getMetaKey(app, "api_base_url") ?: HTTP_BASE_PROD
            // Retrofit rejects a base URL that does not end in '/', so a manifest value without
            // one makes baseUrl throw.
            val retrofitBuilder = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // Callbacks run on the main thread, as Retrofit does by itself on a device; on a
                    // plain JVM (Robolectric) it would otherwise call back on OkHttp's threads.
                    .callbackExecutor(MainThreadExecutor)

            return retrofitBuilder.build()
        }

        /**
         * Synchronized on the companion, so threads racing on the first call cannot build two
         * clients; Gson is built first because Retrofit's converter needs it.
         */
        @Synchronized
        fun getInstance(): RestClient {
            if (instance == null) {
                val gson = buildGson()
                instance = RestClient(buildRetrofitInstance(gson), gson)
            }
            return instance!!
        }
    }
}
