/*
 * Adapts InitRequestWorker_Factory to the worker's nested Factory interface by forwarding create
 * to the delegate's get. The static create wraps a single adapter in an InstanceFactory, so the
 * returned provider yields that same adapter on every call.
 */
package com.jalmelor.services;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class InitRequestWorker_Factory_Impl implements InitRequestWorker.Factory {
  private final InitRequestWorker_Factory delegateFactory;

  InitRequestWorker_Factory_Impl(InitRequestWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InitRequestWorker create(Context context, WorkerParameters workerParams) {
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<InitRequestWorker.Factory> create(InitRequestWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InitRequestWorker_Factory_Impl(delegateFactory));
  }
}
