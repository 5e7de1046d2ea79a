/*
 * Makes a Retrofit service method return the response body itself by running the call
 * synchronously.
 */
package com.talbebex.services;

import retrofit2.Call;
import retrofit2.CallAdapter;

import java.io.IOException;
import java.lang.reflect.Type;

public class BodyCallAdapter<T> implements CallAdapter<T, T> {

    private final Type type;

    public BodyCallAdapter(Type type) {
        this.type = type;
    }

    @Override
    public Type responseType() {
        return type;
    }

    @Override
    public T adapt(Call<T> call) {
        try {
            // Blocks the calling thread, and a non-2xx response yields a null body.
            return call.execute().body();
        } catch (IOException exp) {
            throw new RuntimeException(exp);
        }
    }
}
