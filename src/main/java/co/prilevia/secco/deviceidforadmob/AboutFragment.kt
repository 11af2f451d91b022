/*
 * Builds the about screen. It fills the about text with the developer, website, current year and
 * app version. It wires the text, the privacy link and the message view to open a page or send
 * email, and sets a random background. It also replaces the options menu with one whose email item
 * sends a message. The context stored in onAttach is used with non-null assertions everywhere, so
 * these handlers expect the fragment to be attached.
 */
package co.prilevia.secco.deviceidforadmob

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Calendar

class AboutFragment : Fragment() {
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        // Stored before super so that view creation and every click handler can use it.
        mContext = context
        super.onAttach(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added by the activity or other fragments, so only the about menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_about, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_email -> {
                Utils.sendEmail(mContext!!)
                return true
            }
        }
        // Other items fall through to default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        val aboutText: TextView = view.findViewById(R.id.aboutText)
        val version = Utils.getApplicationVersion(mContext!!)
        // The year comes from the device clock at view creation.
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        // Arguments must stay in the placeholder order of about_text: developer, website, year,
        // version.
        aboutText.text =
            mContext!!.getString(
                R.string.about_text,
                Constants.DEVELOPER,
                Constants.WEBSITE_URL,
                currentYear,
                version
            )
        aboutText.setOnClickListener { Utils.visitWebpage(mContext!!, Constants.WEBSITE_URL) }

        view.findViewById<View>(R.id.aboutPrivacyLink).setOnClickListener {
            Utils.visitWebpage(mContext!!, Constants.PRIVACY_LINK)
        }

        view.findViewById<View>(R.id.aboutMessage).setOnClickListener {
            Utils.sendEmail(
                mContext!!
            )
        }

        val background = view.findViewById<ImageView>(R.id.background)
        // A new random image is chosen each time the view is created.
        Utils.setImage(
            background,
            Utils.randomImage
        )

        return view
    }
}
