/*
 * Hosts a two-tab pager of GenerateFragment instances. Each fragment receives its tab position as
 * ARG_DECISION_TYPE, and the tabs are titled own and custom device ID. Edge-to-edge setup brackets
 * setContentView. The activity also prompts for a rating and starts AdUtils on the banner
 * container. The selected tab is saved in onPause and restored in onResume.
 */
package co.prilevia.secco.deviceidforadmob

import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.prilevia.secco.commons.AdUtils
import co.prilevia.secco.commons.EdgeToEdgeUtils
import com.google.android.material.tabs.TabLayout

class GenerateActivity : AppCompatActivity() {
    private var lastTab = 0
    private var mViewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(Constants.TAG, CLASS_NAME + "onCreate")
        super.onCreate(savedInstanceState)

        // The before and after calls must surround setContentView.
        EdgeToEdgeUtils.beforeSetContentView(this)
        setContentView(R.layout.activity_generate)
        EdgeToEdgeUtils.afterSetContentView(this)

        val sectionsPagerAdapter = TabPagerAdapter(supportFragmentManager)

        mViewPager = findViewById(R.id.pager)
        mViewPager?.setAdapter(sectionsPagerAdapter)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager)
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(pos: Int) {
                Log.d(
                    Constants.TAG,
                    CLASS_NAME + "onPageSelected " + pos
                )
                // Selecting tab 0 closes the keyboard.
                if (pos == GENERATE_DEVICE_ID_OWN) {
                    // hide keyboard on first tab
                    Utils.closeTheKeyboard(this@GenerateActivity)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        Utils.rateThisApp(this)

        val adContainerView = findViewById<FrameLayout>(R.id.adContainerView)
        AdUtils(this, adContainerView)
    }

    override fun onPause() {
        super.onPause()
        // Kept only in a field and not in a Bundle, so a recreated activity starts again at tab 0.
        lastTab = mViewPager!!.currentItem
        Log.d(Constants.TAG, CLASS_NAME + "onPause " + "lastTab " + lastTab)
    }

    override fun onResume() {
        super.onResume()
        Log.d(Constants.TAG, CLASS_NAME + "onResume " + "lastTab " + lastTab)
        // Also runs after the first onCreate, when lastTab is still 0.
        mViewPager!!.currentItem = lastTab
    }

    inner class TabPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment = GenerateFragment()
            val args = Bundle()
            // The position doubles as the type: 0 is own, 1 is custom.
            args.putInt(ARG_DECISION_TYPE, position)
            fragment.setArguments(args)
            return fragment
        }

        override fun getCount(): Int {
            return DECISION_TYPE_TOTAL_TAB_NUMBER
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Positions other than 0 and 1 get no title.
            return when (position) {
                GENERATE_DEVICE_ID_OWN -> getString(R.string.own_device_id)
                GENERATE_DEVICE_ID_CUSTOM -> getString(R.string.custom_device_id)
                else -> null
            }
        }
    }

    companion object {
        private const val CLASS_NAME = "DecisionActivity "
        const val ARG_DECISION_TYPE: String = "ARG_DECISION_TYPE"

        const val GENERATE_DEVICE_ID_OWN: Int = 0
        const val GENERATE_DEVICE_ID_CUSTOM: Int = 1

        /**
         * Must match the positions handled in getPageTitle.
         */
        private const val DECISION_TYPE_TOTAL_TAB_NUMBER = 2
    }
}
