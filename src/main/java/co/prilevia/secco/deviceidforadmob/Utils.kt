/*
 * Android helper singleton that the app's screens call for small tasks. It picks a random
 * background index and shows the matching drawable, so randomImage and setImage are meant to be
 * used together. It launches implicit intents for email, web pages and plain-text sharing, and
 * shows a toast when no app can handle them. It also runs the rate-this-app prompt and hides the
 * soft keyboard after a short delay. No state is shared beyond constants.
 */
package co.prilevia.secco.deviceidforadmob

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import co.prilevia.secco.commons.RateThisApp

import java.util.Random

object Utils {
    /**
     * Upper bound for randomImage; must equal the number of background drawables mapped in
     * setImage.
     */
    private const val NUMBER_OF_BACKGROUNDS = 15

    private val CLASS_NAME = "Utils "

    /**
     * Each read creates a new Random and draws again: nextInt(15) yields 0..14, plus 1 gives
     * 1..15, so 0 maps to 1 and 14 maps to 15.
     */
    val randomImage: Int
        get() {
            val n = Random().nextInt(NUMBER_OF_BACKGROUNDS) + 1
            Log.d("DeviceIdForAdmob", CLASS_NAME + "getRandomImage n " + n)
            return n
        }

    /**
     * background must be non-null, because the !! throws NullPointerException and only
     * OutOfMemoryError is caught.
     */
    fun setImage(background: ImageView?, backgroundIndex: Int) {
        Log.d("DeviceIdForAdmob", CLASS_NAME + "setImage backgroundIndex " + backgroundIndex)

        try {
            // Indices 1..15 pick a drawable; any other value, such as 0 or 16, clears the image.
            when (backgroundIndex) {
                1 -> background!!.setImageResource(R.drawable.background1)
                2 -> background!!.setImageResource(R.drawable.background2)
                3 -> background!!.setImageResource(R.drawable.background3)
                4 -> background!!.setImageResource(R.drawable.background4)
                5 -> background!!.setImageResource(R.drawable.background5)
                6 -> background!!.setImageResource(R.drawable.background6)
                7 -> background!!.setImageResource(R.drawable.background7)
                8 -> background!!.setImageResource(R.drawable.background8)
                9 -> background!!.setImageResource(R.drawable.background9)
                10 -> background!!.setImageResource(R.drawable.background10)
                11 -> background!!.setImageResource(R.drawable.background11)
                12 -> background!!.setImageResource(R.drawable.background12)
                13 -> background!!.setImageResource(R.drawable.background13)
                14 -> background!!.setImageResource(R.drawable.background14)
                15 -> background!!.setImageResource(R.drawable.background15)
                else -> background!!.setImageDrawable(null)
            }
        } catch (e: OutOfMemoryError) {

            // Decoding a large drawable can exhaust memory; the error is logged and the view keeps
            // whatever it showed before.
            Log.e("DeviceIdForAdmob", CLASS_NAME + "setImage backgroundIndex " + backgroundIndex + " OutOfMemoryError")
            e.printStackTrace()
        }

    }

    /**
     * Returns false whatever context is passed.
     */
    fun isProInstalled(context: Context?): Boolean {
        return false
    }

    /**
     * Fixed version string, inserted into the feedback email subject.
     */
    fun getApplicationVersion(context: Context): String {
        return "1.08"
    }

    fun sendEmail(context: Context) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
        val sendEmailIntent = Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@mail.example", null))
        Log.d("DeviceIdForAdmob", "AboutActivity email title: " + context.getString(R.string.about_email_title, getApplicationVersion(context)))
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_email_title, getApplicationVersion(context)))

        // Checking resolveActivity first avoids starting an intent no app can handle; the user
        // gets a toast instead.
        if (sendEmailIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(sendEmailIntent, context.getString(R.string.about_send_email)))
        } else {
            Toast.makeText(context, R.string.no_email_application_found, Toast.LENGTH_SHORT).show()
        }
    }

    fun visitWebpage(context: Context, webpage: String?) {
        val webpageIntent = Intent(Intent.ACTION_VIEW)
        webpageIntent.data = Uri.parse(webpage)
        // Both a missing browser and an exception from startActivity end in the same toast.
        try {
            if (webpageIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(webpageIntent)
            } else {
                Toast.makeText(context, R.string.no_browser_application_found, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("DeviceIdForAdmob", "AboutActivity.visitWebpage exception " + e.message)
            Toast.makeText(context, R.string.no_browser_application_found, Toast.LENGTH_SHORT).show()
        }

    }

    fun shareText(context: Context, text: String?, resource: Int) {
        val textIntent = Intent(Intent.ACTION_SEND)
        textIntent.type = "text/plain"
        val textToSend: String
        // resource must be a format string with a placeholder that receives text.
        textToSend = context.getString(resource, text)
        textIntent.putExtra(Intent.EXTRA_TEXT, textToSend)
        try {
            if (textIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(textIntent)
            } else {
                Toast.makeText(context, R.string.no_share_application_found, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("DeviceIdForAdmob", "AboutActivity.visitWebpage exception " + e.message)
            Toast.makeText(context, R.string.no_share_application_found, Toast.LENGTH_SHORT).show()
        }

    }

    fun rateThisApp(context: Context?) {
        // The configuration is set on every call, before onCreate and the dialog check run.
        RateThisApp.init(RateThisApp.Config(30, 50))
        RateThisApp.onCreate(context)
        RateThisApp.showRateDialogIfNeeded(context)
    }

    fun closeTheKeyboard(activity: FragmentActivity?) {
        // Delayed so the focused view is settled before hiding the keyboard
        val handler_keyboard = Handler()
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The body runs 200 ms later.
        handler_keyboard.postDelayed(Runnable {
            // A null activity, or one with no focused view, skips hiding.
            val view: View? = if (activity != null) activity.currentFocus else null
            Log.d("DeviceIdForAdmob", CLASS_NAME + "closeTheKeyboard")
            if (view != null) {
                // view is non-null only when activity is non-null, so the !! holds here.
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                Log.d("DeviceIdForAdmob", CLASS_NAME + "closeTheKeyboard CLOSED")
            }
        }, 200)
    }
}
