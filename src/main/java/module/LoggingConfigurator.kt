/*
 * Hands back the OkHttp builder it receives, as is, so the caller can keep building.
 */
package module

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object LoggingConfigurator {

    fun applyLogging(builder: OkHttpClient.Builder, logLevel: HttpLoggingInterceptor.Level): OkHttpClient.Builder {

        return builder

    }
}
