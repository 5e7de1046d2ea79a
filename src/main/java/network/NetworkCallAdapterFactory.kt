/*
 * Registered with Retrofit, it wraps every Call-returning service method in a NetworkCall sharing
 * the factory's scope and navigator. get reads the body type from Call's type argument and looks
 * up the next converter for it, which the adapter passes on to each NetworkCall.
 */
package network

import com.jalmelor.core.bean.FirstScreenNavigator
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class NetworkCallAdapterFactory(
    private val scope: CoroutineScope,
    private val navigator: FirstScreenNavigator
) : CallAdapter.Factory() {

    override fun get(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {

        // Only `Call` return types are handled here
        if (getRawType(type) != Call::class.java) {
            // Returning null lets Retrofit try the next adapter factory.
            return null
        }

        // The return type must be parameterized
        check(type is ParameterizedType) {
            "Return type must be parameterized"+" as Call<NetworkResponse<<Foo>> or Call<NetworkResponse<out Foo>>"
        }

        // For Call<out Foo> the upper bound Foo is taken.
        val responseType = getParameterUpperBound(0, type)
        val converter = retrofit.nextResponseBodyConverter<Any>(null, responseType, annotations)

        return NetworkCallAdapter(responseType, converter)
    }

    inner class NetworkCallAdapter(
        private val type: Type,
        private val converter: Converter<ResponseBody, Any>
    ) : CallAdapter<Any, Call<*>> {

        /**
         * Retrofit decodes bodies to this type, the Call's type argument.
         */
        override fun responseType() = type

        override fun adapt(call: Call<Any>): Call<*> {
            return NetworkCall(call, converter, navigator, scope)
        }
    }
}
