/*
 * Forwards each OkHttp logging-interceptor line to DebugLog at debug level under the OkHttp tag.
 */
package com.jalmelor.services.utilities;

import okhttp3.logging.HttpLoggingInterceptor;

import logging.DebugLog;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    public HttpLogger() {
    }

    @Override
    public void log(String message) {
        DebugLog.tag("OkHttp");
        DebugLog.debug(message);
    }
}
