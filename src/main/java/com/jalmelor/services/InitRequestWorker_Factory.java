/*
 * Builds InitRequestWorker instances by pairing the context and parameters given on each call with
 * a VPN state callback taken from the held provider. get asks the provider on every call, so each
 * worker gets whatever instance the provider returns at that moment. newInstance is the direct
 * constructor path, with no provider involved.
 */
package com.jalmelor.services;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import v5.VpnStateCallback;

public final class InitRequestWorker_Factory {
  private final Provider<VpnStateCallback> sharedVpnStateProvider;

  public InitRequestWorker_Factory(Provider<VpnStateCallback> sharedVpnStateProvider) {
    this.sharedVpnStateProvider = sharedVpnStateProvider;
  }

  public InitRequestWorker get(Context context, WorkerParameters workerParams) {
    return newInstance(sharedVpnStateProvider.get(), context, workerParams);
  }

  public static InitRequestWorker_Factory create(Provider<VpnStateCallback> sharedVpnStateProvider) {
    return new InitRequestWorker_Factory(sharedVpnStateProvider);
  }

  public static InitRequestWorker newInstance(VpnStateCallback sharedVpnState, Context context,
      WorkerParameters workerParams) {
    return new InitRequestWorker(sharedVpnState, context, workerParams);
  }
}
