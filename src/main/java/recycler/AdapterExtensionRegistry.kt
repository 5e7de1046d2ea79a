/*
 * Keeps one AdapterExtensionFactory per extension class for the process lifetime and builds
 * extensions on request, so each resolve call asks the matching factory again for the given
 * FastAdapter.
 */
package recycler

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapterExtension
import com.mikepenz.fastadapter.IItem

object AdapterExtensionRegistry {

    private val factories = mutableMapOf<Class<out IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>>, AdapterExtensionFactory<*>>()

    fun resolve(
        fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>,
        clazz: Class<out IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>>
    ): IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>? {
        // An unregistered class yields null rather than an error.
        return factories[clazz]?.createExtension(fastAdapter)
    }

    fun register(factory: AdapterExtensionFactory<*>) {
        // A second factory for the same extensionClass replaces the first.
        factories[factory.extensionClass] = factory
    }
}
