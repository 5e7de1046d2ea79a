/*
 * Caches one value built by initializer from the argument of the first getInstance call, using
 * double-checked locking; reset clears it so the next call rebuilds.
 */
package di

open class ResettableLazy<T: Any, in A>(private val initializer: (A) -> T) {

    @Volatile
    private var value: T? = null

    fun reset() = synchronized(this) {
        value = null
    }

    fun getInstance(argument: A, forceReset: Boolean = false): T {
        if (forceReset) reset()
        return value ?: synchronized(this) {
            return value ?: initializer(argument).also {
                value = it
            }
        }
    }
}
