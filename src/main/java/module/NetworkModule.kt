/*
 * Supplies the networking pieces and how they connect: a Json instance, an OkHttp client passed
 * through LoggingConfigurator, the call adapter factory and a Retrofit that combines them.
 * provideRetrofit takes the results of the other three providers, so they must be called before
 * it.
 */
package module

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.jalmelor.core.bean.FirstScreenNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import network.NetworkCallAdapterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object NetworkModule {

    /**
     * Shared by every adapter factory this object provides; SupervisorJob keeps one failed child
     * from cancelling the scope's other coroutines, and Dispatchers.Main runs them on the main
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun provideCallAdapterFactory(navigator: FirstScreenNavigator): NetworkCallAdapterFactory {
        return NetworkCallAdapterFactory(scope, navigator)
    }

    fun provideJson() : Json {
        return Json(builderAction = JsonConfigurator)
    }

    /**
     * Passed as Json's builderAction, so invoke runs once against the builder while the Json
     * instance is being created.
     */
    private object JsonConfigurator : (JsonBuilder) -> Unit {

        fun configure(builder: JsonBuilder) = builder.run {
            d(true)
            e(true)
            c(false)
        }

        override fun invoke(builder: JsonBuilder) {
            this.configure(builder)
        }
    }

    fun provideHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .H(60, TimeUnit.SECONDS)
            .c(60, TimeUnit.SECONDS)
            .L(60, TimeUnit.SECONDS)
            .let {
                LoggingConfigurator.applyLogging(it, HttpLoggingInterceptor.Level.BODY)
            }.build()
    }

    fun provideRetrofit(client: OkHttpClient, json: Json, adapterFactory: NetworkCallAdapterFactory): Retrofit {

        // Response bodies are decoded by the kotlinx Json converter as application/json, and Call
        // return types go through adapterFactory.
        return Retrofit.Builder()
            .baseUrl("https://api.example/")
            .client(client)
            .addCallAdapterFactory(adapterFactory)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }
}
