/*
 * Hands Retrofit a BodyCallAdapter for any return type and never returns null, so every method it
 * is asked about returns its body directly.
 */
package com.talbebex.services;

import androidx.annotation.Nullable;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class BodyCallAdapterFactory extends CallAdapter.Factory {
    @Nullable
    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new BodyCallAdapter<>(type);
    }

}
