package com.talbebex.services;

import common.app.vpn.spice.RequestManager;

public interface ISpiceManagerProvider {
    RequestManager getSpiceManager();
}
