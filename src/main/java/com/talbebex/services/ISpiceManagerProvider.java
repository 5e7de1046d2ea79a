/*
 * Supplies the SpiceManager on which request classes execute themselves.
 */
package com.talbebex.services;

import com.octo.android.robospice.SpiceManager;

public interface ISpiceManagerProvider {
    SpiceManager getSpiceManager();
}
