/*
 * Feature-scoped component: its Factory builds it from UsageDependencies, and it injects the usage
 * fragment and both usage view models.
 */
package di

import com.jalmelor.core.bean.FeatureScope
import usage.UsageDetailsViewModel
import usage.UsageFragment
import usage.UsageViewModel

@FeatureScope
interface UsageComponent {

    interface Factory {

        fun create(dependencies: UsageDependencies): UsageComponent
    }

    fun inject(fragment: UsageFragment)

    fun inject(viewModel: UsageViewModel)

    fun inject(viewModel: UsageDetailsViewModel)
}
