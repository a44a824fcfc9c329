/*
 * An OkHttp interceptor that fails a cleartext request with an IOException when it carries an
 * Authorization or X-Maya-Pairing-Code header. HTTPS requests, and cleartext requests without
 * those headers, pass through unchanged.
 */
package com.example.data

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Maya Connect credentials must never travel over cleartext. */
internal class HttpsCredentialsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val hasCredentials = request.header("Authorization") != null ||
            request.header("X-Maya-Pairing-Code") != null
        if (!request.isHttps && hasCredentials) {
            throw IOException(
                "HTTPS is required for Maya Connect credentials. Configure the ERP HTTPS URL."
            )
        }
        return chain.proceed(request)
    }
}
