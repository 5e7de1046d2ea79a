/*
 * Retrofit call adapter that runs each call synchronously and hands back only the body.
 */
package com.jalmelor.services.services;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

class BodyCallAdapter<T> implements CallAdapter<T, T>
{

	private final Type type;

	public BodyCallAdapter(Type type)
	{
		this.type = type;
	}

	@Override
	public Type responseType()
	{
		return type;
	}

	@Override
	public T adapt(Call<T> call)
	{
		try
		{
			// body() is null for unsuccessful HTTP statuses. An IOException is rethrown unchecked.
			return call.execute().body();
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
