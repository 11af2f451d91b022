package co.prilevia.secco.deviceidforadmob

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.Random

/**
 * The app's start (not a test): Robolectric, its host here, creates GenerateApplication from the
 * manifest and launches GenerateActivity. It prints what the screen shows and writes
 * target/screen.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // A real device has a random Android ID; Robolectric's device has none.
        val androidId = String.format("%016x", Random().nextLong())
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, androidId)

        val activity = Robolectric.buildActivity(GenerateActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val page = activity.supportFragmentManager.fragments.first().requireView()
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text.toString() })
        println(page.findViewById<TextView>(R.id.label_android_id).text.toString() + ": " +
                page.findViewById<TextView>(R.id.value_android_id).text)
        println("Device ID: " + page.findViewById<TextView>(R.id.value_device_id).text)

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/screen.png")
    }
}
