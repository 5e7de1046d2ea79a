/*
 * Builds the usage feature's objects: the Retrofit service backs the store, the store backs the
 * repository, and the session combines service, tracker, preferences and context.
 */
package di

import android.content.Context
import core.Preferences
import core.VpnStateCallback
import data.UsageService
import data.UsageStore
import repository.UsageRepository
import retrofit2.Retrofit
import usage.UsageSession

object UsageModule {

    fun provideRepository(store: UsageStore) : UsageRepository {
        return UsageRepository(store)
    }

    fun provideService(retrofit: Retrofit) : UsageService {
        // Retrofit creates the implementation of the UsageService interface from its annotated
        // methods.
        return retrofit.create(UsageService::class.java)
    }

    fun provideStore(context: Context, service: UsageService) : UsageStore {
        return UsageStore(service, context)
    }

    fun provideSession(service: UsageService, tracker: VpnStateCallback, preferences: Preferences, context: Context): UsageSession {
        return UsageSession(service, tracker, preferences, context)
    }
}
