/*
 * Starts the main activity and copies its window's pixels with PixelCopy into a bitmap the size of
 * the decor view. It runs idle so the main looper can deliver the copy, then writes the result as
 * a PNG to target/start.png, relative to the working directory. Native graphics mode gives the
 * copy real pixels.
 */
package com.branelor.hopewell

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command: opens MainActivity against the stand-in and saves what shows to target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestSupport() {
    @Test
    fun shot() {
        val window = start().window
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        idle()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
