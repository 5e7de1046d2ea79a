/*
 * Returns a BodyCallAdapter for every return type, whatever the annotations, so every service call
 * runs synchronously.
 */
package com.jalmelor.services.services;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class BodyCallAdapterFactory extends CallAdapter.Factory
{

	@Override
	public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit)
	{
		return new BodyCallAdapter<>(returnType);
	}
}
