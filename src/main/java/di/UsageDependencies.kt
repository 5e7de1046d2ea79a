/*
 * Lists what the usage feature takes from outside: context, VPN state callback, first-screen
 * navigator and preferences.
 */
package di

import android.content.Context
import com.jalmelor.core.bean.FirstScreenNavigator
import core.Preferences
import core.VpnStateCallback

interface UsageDependencies {
    val context: Context
    val tracker: VpnStateCallback
    val navigator: FirstScreenNavigator
    val preferences: Preferences
}
