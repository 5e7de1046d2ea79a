/*
 * Subclasses declare interfaces with addRetrofitInterface and supply the Retrofit builder;
 * addRequest gives each RetrofitSpiceRequest the proxy for its interface and then hands the
 * request to the base class. The one Retrofit instance and each proxy are built lazily on first
 * use and cached in retrofitServices, under the service's lock.
 */
package com.jalmelor.services.utilities.robospice.retrofit;

import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Spice service for Retrofit 2 interfaces with a Gson converter: before a RetrofitSpiceRequest
 * runs, it gets the Retrofit proxy of its interface as its service.
 */
public abstract class RetrofitGsonSpiceService extends UncachedSpiceService {

    /**
     * A key with a null value means declared but not yet built; a missing key means the interface
     * was never declared.
     */
    private final Map<Class<?>, Object> retrofitServices = new HashMap<>();
    private Retrofit retrofit;

    protected abstract String getServerUrl();

    protected abstract Retrofit.Builder createRestAdapterBuilder();

    protected Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create();
    }

    /**
     * Declares an interface whose proxy requests may ask for.
     */
    protected void addRetrofitInterface(Class<?> serviceClass) {
        retrofitServices.put(serviceClass, null);
    }

    /**
     * Synchronized, so two requests arriving together can't build the Retrofit instance or the
     * same proxy twice.
     */
    private synchronized Object getRetrofitService(Class<?> serviceClass) {
        Object service = retrofitServices.get(serviceClass);
        if (service == null) {
            if (!retrofitServices.containsKey(serviceClass)) {
                throw new IllegalStateException(serviceClass.getName() + " was not added with addRetrofitInterface");
            }
            if (retrofit == null) {
                retrofit = createRestAdapterBuilder().build();
            }
            service = retrofit.create(serviceClass);
            retrofitServices.put(serviceClass, service);
        }
        return service;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof RetrofitSpiceRequest) {
            RetrofitSpiceRequest retrofitSpiceRequest = (RetrofitSpiceRequest) request.getSpiceRequest();
            retrofitSpiceRequest.setService(getRetrofitService(retrofitSpiceRequest.getRetrofitedInterfaceClass()));
        }
        // Runs for every request, after the service is set, so a RetrofitSpiceRequest has its
        // proxy before it runs; an undeclared interface throws above and the request is never
        // added.
        super.addRequest(request, listRequestListener);
    }
}
