/*
 * Lets a component hand out its RoboSpice SpiceManager.
 */
package com.jalmelor.services.services;

import com.octo.android.robospice.SpiceManager;

public interface ISpiceManagerProvider
{
    public SpiceManager getSpiceManager();
}
