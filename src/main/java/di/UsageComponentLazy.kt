/*
 * Holds one shared UsageComponent, built on first request from the fragment's component
 * dependencies through the generated Dagger factory, and kept until reset.
 */
package di

import androidx.fragment.app.Fragment
import core.findComponentDependencies

object UsageComponentLazy: ResettableLazy<UsageComponent, Fragment>(UsageComponentLazy.FragmentComponentResolver) {

    object FragmentComponentResolver : (Fragment) -> UsageComponent {

        override fun invoke(fragment: Fragment): UsageComponent {
            val factory = DaggerUsageComponent.factory()

            // The non-null cast throws when the looked-up entry is missing or is not a
            // UsageDependencies.
            val dependencies = fragment.findComponentDependencies().get(UsageDependencies::class.java) as UsageDependencies
            return factory.create(dependencies)
        }
    }
}
