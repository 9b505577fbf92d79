/*
 * Robolectric tests of the launch path. SplashActivity goes to TutorialActivity until onboarding
 * is accepted, and after that to the launch ad screen and then MainActivity. Looper time is moved
 * on with idleMs, and started and throughLaunchAd are used to follow which screen each step opens.
 * AppPreference.onBoardAccept decides the branch. The tutorial's Continue button sets it, and a
 * tutorial opened after that goes straight to the scanner.
 */
package com.galrifen.qrscanner

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.activities.SplashActivity
import com.galrifen.qrscanner.ui.activities.TutorialActivity
import com.galrifen.qrscanner.ui.engine.TransLaunchFullAdsActivity
import com.galrifen.qrscanner.ui.fragment.TutorialAction
import com.galrifen.qrscanner.ui.fragment.TutorialCreate
import com.galrifen.qrscanner.ui.fragment.TutorialScan
import com.galrifen.qrscanner.utils.AppPreference
import engine.app.fcm.GCMPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new splash screen against the same application preferences.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Before onboarding, Start and the terms link are shown, and Start opens the tutorial and
     * finishes the splash. After onboarding both are hidden and the splash moves on by its own
     * timer.
     */
    @Test fun firstRunStartOpensTutorialAndLaterRunOpensMainAfterTimer() {
        val first = splash()
        idleMs(1000)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.layoutStart).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.layout_tnc).visibility)
        first.findViewById<View>(R.id.layoutStart).performClick()
        assertEquals(TutorialActivity::class.java.name, started(first)!!.component!!.className)
        assertTrue(first.isFinishing)

        AppPreference(app).onBoardAccept = true
        val later = splash()
        idleMs(1000)
        assertEquals(View.GONE, later.findViewById<View>(R.id.layoutStart).visibility)
        assertEquals(View.GONE, later.findViewById<View>(R.id.layout_tnc).visibility)
        // Nothing has started 1 s in. After 5 s more, the launch ad screen has been started, and
        // it leads on to MainActivity.
        assertNull(started(later))
        idleMs(5000)
        val ad = started(later)!!
        assertEquals(TransLaunchFullAdsActivity::class.java.name, ad.component!!.className)
        assertEquals(MainActivity::class.java.name, throughLaunchAd(ad)!!.component!!.className)
    }

    /**
     * On a first run, 7 s pass with nothing started, so the splash waits for Start. A later run,
     * with onboarding still not accepted, opens the tutorial from its timer within 6 s.
     */
    @Test fun firstRunWaitsForStartAndLaterRunBeforeOnboardingOpensTutorial() {
        val first = splash()
        idleMs(7000)
        assertNull(started(first))
        first.findViewById<View>(R.id.layoutStart).performClick()
        // The tutorial intent is read and dropped before the next splash is built.
        started(first)
        val later = splash()
        idleMs(6000)
        assertEquals(TutorialActivity::class.java.name, started(later)!!.component!!.className)
    }

    /**
     * A splash finished by Back and then destroyed must start nothing, even after 5 s more of
     * looper time.
     */
    @Test fun backOnTheSplashStopsItsTimer() {
        GCMPreferences(app).setFirstTime(false)
        AppPreference(app).onBoardAccept = true
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleMs(2000)
        c.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
        idleMs(5000)
        assertNull(started(c.get()))
    }

    /**
     * Next on the first two pages moves the pager to pages 1 and 2. Continue on the last page
     * stores onboarding as accepted, finishes, and passes click_value through the launch ad on to
     * MainActivity.
     */
    @Test fun tutorialNextNextContinueOpensMainAndThenScanner() {
        val i = Intent(app, TutorialActivity::class.java).putExtra("click_type", "t").putExtra("click_value", "DL_History")
        val tut = Robolectric.buildActivity(TutorialActivity::class.java, i).setup().get()
        val pager = tut.findViewById<ViewPager>(R.id.viewPager)
        fun page(c: Class<*>) = tut.supportFragmentManager.fragments.first { c.isInstance(it) }.requireView()
        page(TutorialScan::class.java).findViewById<View>(R.id.btnNext).performClick()
        assertEquals(1, pager.currentItem)
        idleMs(100)
        page(TutorialCreate::class.java).findViewById<View>(R.id.btnNext).performClick()
        assertEquals(2, pager.currentItem)
        idleMs(100)
        assertFalse(AppPreference(app).onBoardAccept)
        page(TutorialAction::class.java).findViewById<View>(R.id.btnContinue).performClick()
        assertTrue(AppPreference(app).onBoardAccept)
        assertTrue(tut.isFinishing)
        val ad = started(tut)!!
        assertEquals("DL_History", ad.getStringExtra("click_value"))
        val main = throughLaunchAd(ad)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("DL_History", main.getStringExtra("click_value"))

        // Once onboarding is accepted, a new tutorial at once starts the zxing SCAN action aimed
        // at MainActivity and finishes.
        val again = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val scan = started(again)!!
        assertEquals("com.google.zxing.client.android.SCAN", scan.action)
        assertEquals(MainActivity::class.java.name, scan.component!!.className)
        assertTrue(again.isFinishing)
    }
}
