/*
 * Starts the launcher activity and waits until the first tab's list shows rows. It then prints the
 * tab titles and row names and draws the whole window into target/start.png. It asserts nothing;
 * its output is for looking at. Native graphics mode is set on the class so that drawing produces
 * real pixels.
 */
package com.ralveren.modsminecraft

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.viewhunter.MainActivityHunter
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

//The start, not part of the test run (see README): the launcher activity against the content server stand-in
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivityHunter::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // The list is captured inside the wait, so it holds the view found once rows exist.
        var list: RecyclerView? = null
        idleUntil {
            list = activity.findViewById(R.id.rv_item)
            (list?.childCount ?: 0) > 0
        }
        val adapter = pager.adapter!!
        println("tabs: " + (0 until adapter.count).map { adapter.getPageTitle(it) })
        println("rows: " + rows(list!!))
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The quality 100 is ignored for lossless PNG; the target folder must exist, or opening
        // the stream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }
}
