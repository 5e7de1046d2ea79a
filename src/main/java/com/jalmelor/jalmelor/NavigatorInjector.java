/*
 * Sets the FirstScreenNavigator of a HomeActivity by writing its package-visible field directly.
 */
package com.jalmelor.jalmelor;

import com.jalmelor.core.bean.FirstScreenNavigator;

public final class NavigatorInjector {
    public static void setNavigator(HomeActivity homeActivity, FirstScreenNavigator navigator) {
        homeActivity.firstScreenNavigator = navigator;
    }
}
