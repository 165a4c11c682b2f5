package net.raltenix.euclideansequencer

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app in Robolectric, its host, prints the texts on its screen once the
 * first project shows, and saves a picture of the screen (-Dscreenshot=FILE, default
 * target/screen.png). Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val host = AppHost().start()
        // Another second of looper time so the first frames settle before the capture.
        host.idle(1000)
        println("Screen texts:")
        host.texts().forEach { println("  $it") }
        val view = host.activity.window.decorView
        // The decor view is laid out at 360 x 640 dp on xhdpi (2x), so the bitmap is 720 x 1280
        // px.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The output path comes from -Dscreenshot when given.
        val file = File(System.getProperty("screenshot", "target/screen.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        host.stop()
    }
}
