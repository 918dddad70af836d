package com.torritra.commons.network.helpers

import com.torritra.util.GlobalSettings
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the signed-in user's token with every request; before sign-in requests go without it.
 */
class PostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = GlobalSettings.signIn?.token
        val request = chain.request().newBuilder().apply {
            // An empty token counts as signed out, so no Authorization header is added.
            if (!token.isNullOrEmpty()) header("Authorization", "Token $token")
            // header() replaces any value the request already set, so these values always win.
            header("Accept", "application/json")
        }.build()
        return chain.proceed(request)
    }
}
