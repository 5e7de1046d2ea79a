/*
 * Wraps a Retrofit Call so asynchronous results are sorted before the caller sees them:
 * login-required responses start navigation to the first screen and fail, 2xx responses pass
 * through, and other statuses fail with an ApiErrorException or HttpException. Everything else is
 * delegated to the wrapped call, except execute, which throws, and clone, which wraps a clone of
 * the delegate.
 */
package network

import com.jalmelor.core.bean.BaseBean
import com.jalmelor.core.bean.FirstScreenNavigator
import com.jalmelor.network.ApiErrorException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response

class NetworkCall<T>(
    private val delegate: Call<T>,
    private val converter: Converter<ResponseBody, T>,
    private val navigator: FirstScreenNavigator,
    private val scope: CoroutineScope
) : Call<T> by delegate {

    override fun enqueue(callback: Callback<T>) {
        return delegate.enqueue(object : Callback<T> {

            override fun onResponse(call: Call<T>, response: Response<T>) {

                val error = response.errorBody()
                // A non-null body that is not a BaseBean makes this cast throw; a null body, usual
                // on error statuses, stays null.
                val body = response.body() as BaseBean?
                val code = response.code()

                // A 401/403 status or the "0011" code in the body sends the user back to the first screen
                val isNeedGoLogin = code == 401 || code == 403 || body?.code == "0011"
                // Example: a 200 whose body code is "0011" is not successful, so it takes the
                // login branch.
                val isSuccessful = code in 200..299 && !isNeedGoLogin

                when {
                    // This branch is checked first, and on it the callback gets the failure.
                    isNeedGoLogin -> {
                        // Navigation runs on the shared scope; onFailure is called without waiting
                        // for it.
                        scope.launch {
                            navigator.navigateToFirstScreen()
                        }
                        callback.onFailure(this@NetworkCall, HttpException(response))
                    }
                    isSuccessful -> {
                        callback.onResponse(this@NetworkCall, response)
                    }
                    error != null -> {
                        // If building ApiErrorException from the error body throws, the plain
                        // HttpException for the response is used instead.
                        val failure = try {
                            // This works to catch custom error messages from the error body
                            ApiErrorException(error, response.code())
                        } catch (e: Exception) {
                            HttpException(response)
                        }
                        callback.onFailure(this@NetworkCall, failure)
                    }
                    else -> {
                        // This works for non 200 responses without a nice message
                        callback.onFailure(this@NetworkCall, HttpException(response))
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                return callback.onFailure(this@NetworkCall, t)
            }
        })
    }

    override fun execute(): Response<T> {
        // Only enqueue is supported; synchronous callers get this exception.
        throw UnsupportedOperationException("Doesn't support execute")
    }

    override fun clone(): NetworkCall<T> {
        return NetworkCall(delegate.clone(), converter, navigator, scope)
    }
}
