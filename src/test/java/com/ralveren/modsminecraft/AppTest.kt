/*
 * Runs the app under Robolectric against a local ContentServer on a free port, started before each
 * test and stopped after it. Koin is stopped after each test because each test's Application
 * starts it again, and Koin refuses to start twice. idleUntil, opened and rows let tests wait for
 * the app and read what it shows.
 */
package com.ralveren.modsminecraft

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper
import com.ralveren.modsminecraft.model.Resource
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
    /**
     * Port 0 asks the system for a free port; the socket closes at once, and the server binds that
     * port later.
     */
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun startServer() {
        // Removes files an earlier test left in the sdcard folder of the working directory.
        File("sdcard").deleteRecursively()
        // Declares BaseUrlWrapper again after the app's graph, so the Retrofit service, built from
        // it on first request, calls the local server.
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
        // Idles the main looper so posted work runs, then sleeps so work on other threads can
        // advance. It fails after ten seconds.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    //The name of the resource whose detail screen the activity started last
    fun opened(activity: Activity) = (shadowOf(activity).nextStartedActivity?.getSerializableExtra("RESOURCE") as Resource?)?.name

    //The names of the rows a list shows, "Ad" for an ad row
    fun rows(list: RecyclerView) = (0 until list.childCount).map { row(list.getChildAt(it)) }

    /**
     * Tries the resource name, then the ad headline, then descends into the first child, which
     * reaches a headline nested inside an ad row's frames. An empty container gives null.
     */
    private fun row(view: View): String? = view.findViewById<TextView>(R.id.name)?.text?.toString()
        ?: view.findViewById<TextView>(R.id.ad_headline)?.text?.toString()
        ?: (view as? ViewGroup)?.takeIf { it.childCount > 0 }?.let { row(it.getChildAt(0)) }
}
