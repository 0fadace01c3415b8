package com.ralveren.modsminecraft

import android.os.Looper
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper
import contentserver.ContentServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

//The app as the manifest starts it, pointed at the content server stand-in on a free port
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {
    private var server: ContentServer? = null
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun startServer() {
        File("sdcard").deleteRecursively()
        loadKoinModules(module { single { BaseUrlWrapper("http://127.0.0.1:$port/") } })
        serve()
    }

    @After
    fun stopAll() {
        stopKoin()
        server?.stop()
    }

    //(Re)starts the server on the app's port; null leaves the port closed, so every call fails
    fun serve(catalogue: String? = File("stubs/contentserver/catalogue.json").readText()) {
        server?.stop()
        server = catalogue?.let { ContentServer(catalogue = it, port = port).start() }
    }

    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
