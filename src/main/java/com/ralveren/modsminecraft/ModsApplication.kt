/*
 * Declares the Koin graph that wires the content server client, the Room cache, the stored
 * preferences, ads, downloads and the view model, and starts it when the Application is created,
 * before any activity can inject from it. Each single is built on its first request and then
 * shared, so the order of the declarations does not matter. get() picks every argument by its
 * type.
 */
package com.ralveren.modsminecraft

import android.app.Application
import androidx.room.Room
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper
import com.ralveren.modsminecraft.apihunter.ResourceApi
import com.ralveren.modsminecraft.database.AppDatabase
import com.ralveren.modsminecraft.repository.DataRepository
import com.ralveren.modsminecraft.repository.ResourcePagePreferences
import com.ralveren.modsminecraft.utilhunter.AppPreference
import com.ralveren.modsminecraft.utilhunter.FileUtils
import com.ralveren.modsminecraft.utilhunter.download.Downloader
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val appModule = module {
    single { BaseUrlWrapper(androidContext().getString(R.string.base_url)) }
    single {
        // Retrofit requires the base URL to end in a slash, and resolves the service paths such as
        // app-check against it.
        Retrofit.Builder().baseUrl(get<BaseUrlWrapper>().baseUrl).addConverterFactory(GsonConverterFactory.create())
            .build().create(ResourceApi.Service::class.java)
    }
    single { ResourceApi(get()) }
    // One database file, resources.db, backs both DAOs below.
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "resources.db").build() }
    single { get<AppDatabase>().resourceDao() }
    single { get<AppDatabase>().adDao() }
    single { AppPreference(androidContext()) }
    single { ResourcePagePreferences(androidContext()) }
    single { DataRepository(get(), get(), get(), get(), get()) }
    single { FileUtils(androidContext()) }
    single { AdManager(androidContext(), get()) }
    single { Downloader(androidContext(), get()) }
    viewModel { ResourceViewModel(get(), get(), get(), get(), get()) }
}

class ModsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ModsApplication)
            modules(appModule)
        }
    }
}
