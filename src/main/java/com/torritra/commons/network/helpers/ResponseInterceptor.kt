/*
 * Retypes every response body passing through this OkHttp interceptor as UTF-8 JSON, whatever the
 * server declared, while status and headers pass through unchanged.
 */
package com.torritra.commons.network.helpers

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        // bytes() buffers and consumes the whole original body, so it has to be rewrapped; a
        // response without a body throws here.
        val body = response.body!!.bytes().toResponseBody(mediaType)

        // Build new response to pass up the chain.
        return response.newBuilder()
            .headers(response.headers)
            .body(body)
            .build()
    }
}
