package recycler

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapterExtension
import com.mikepenz.fastadapter.IItem

/**
 * Creates an extension of extensionClass for one FastAdapter. extensionClass is the key the registry uses.
 */
interface AdapterExtensionFactory<T : IAdapterExtension<out IItem<out RecyclerView.ViewHolder>>> {
    val extensionClass: Class<T>

    fun createExtension(fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>): T
}
