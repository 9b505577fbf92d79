/*
 * Robolectric tests of MainActivity. They cover its three tabs, the camera and storage permission
 * request (code 100) and the dialogs after a denial, the screens the drawer items open, the order
 * in which Back undoes state, and click_value links that reach a tab or screen after the splash.
 * Helpers build the activity with its start-up intents cleared, press buttons on the latest
 * AlertDialog, and let the drawer finish closing before it is checked.
 */
package com.galrifen.qrscanner

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrifen.qrscanner.ui.activities.LanguageActivity
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.activities.SettingActivity
import com.galrifen.qrscanner.ui.activities.SplashActivity
import com.galrifen.qrscanner.ui.fragment.HistoryFragment
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.utils.AppPreference
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import engine.app.fcm.GCMPreferences
import engine.app.inapp.BillingListActivity
import engine.app.ui.ExitAdsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val perms = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Clears the intents started during setup, so that later reads see only those the test's own
     * actions start.
     */
    private fun main(i: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, i).setup().get().also { shadowOf(it).clearNextStartedActivities() }
    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.pager)
    /**
     * One denial for each requested permission, matching perms.
     */
    private fun denied() = IntArray(3) { PackageManager.PERMISSION_DENIED }
    /**
     * Idles, steps the drawer with computeScroll, then idles again, so that a close started by a
     * menu pick or by Back has run before isDrawerOpen is read.
     */
    private fun settle(d: DrawerLayout) { idleMs(1000); d.computeScroll(); idleMs(100) }
    /**
     * Taps a button on the latest AlertDialog, then lets 10 ms of looper time pass.
     */
    private fun press(which: Int) { dialog().getButton(which).performClick(); idleMs(10) }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test fun tabsAndPermissionRequest() {
        val m = main()
        val tabs = m.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Scan", "Create", "History"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(3, tabs.tabCount)
        val req = shadowOf(m).lastRequestedPermission
        // Setup asks for all three permissions with request code 100.
        assertEquals(100, req.requestCode)
        assertArrayEquals(perms, req.requestedPermissions)
        // While shouldShowRequestPermissionRationale is false for them, a denial shows the dialog
        // with the dont_ask_permission_header message.
        m.onRequestPermissionsResult(100, perms, denied())
        assertTrue(dialog().isShowing)
        assertEquals(app.getString(R.string.dont_ask_permission_header), shadowOf(dialog()).message)
    }

    /**
     * Positive on the denial dialog opens this app's details page in Settings, and negative
     * finishes the activity. Once rationale is allowed for every permission, the dialog shows
     * permission_header instead and its positive button asks again. With all permissions granted,
     * setup asks for nothing.
     */
    @Test fun permissionDialogButtonsAndFullGrant() {
        val m = main()
        m.onRequestPermissionsResult(100, perms, denied())
        press(DialogInterface.BUTTON_POSITIVE)
        val settings = started(m)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        m.onRequestPermissionsResult(100, perms, denied())
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(m.isFinishing)

        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val r = main()
        val first = shadowOf(r).lastRequestedPermission
        r.onRequestPermissionsResult(100, perms, denied())
        assertEquals(app.getString(R.string.permission_header), shadowOf(dialog()).message)
        press(DialogInterface.BUTTON_POSITIVE)
        // A different request object means the permissions were asked for a second time.
        assertNotSame(first, shadowOf(r).lastRequestedPermission)

        shadowOf(app).grantPermissions(*perms)
        assertNull(shadowOf(main()).lastRequestedPermission)
    }

    @Test fun drawerItems() {
        val m = main()
        val nav = m.findViewById<NavigationView>(R.id.nav_view)
        val drawer = m.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opens the drawer without animation, selects the item, checks that the drawer has closed,
        // and returns whatever the item started.
        fun pick(id: Int): Intent? {
            drawer.openDrawer(GravityCompat.START, false)
            assertTrue(m.onNavigationItemSelected(nav.menu.findItem(id)))
            settle(drawer)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            return started(m)
        }
        assertEquals(SettingActivity::class.java.name, pick(R.id.nav_setting)!!.component!!.className)
        assertEquals(LanguageActivity::class.java.name, pick(R.id.nav_lang)!!.component!!.className)
        assertEquals(BillingListActivity::class.java.name, pick(R.id.nav_pro)!!.component!!.className)
        // About shows a dialog instead of starting a screen.
        assertNull(pick(R.id.nav_about))
        val about = dialog()
        assertTrue(about.isShowing)
        // Rate Us shows a different dialog, and its positive button opens this package's market:
        // details link.
        assertNull(pick(R.id.nav_rate_us))
        assertNotSame(about, dialog())
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=" + app.packageName, started(m)!!.dataString)
        val share = pick(R.id.nav_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        assertEquals(Intent.ACTION_SENDTO, pick(R.id.nav_feedback)!!.action)
        val more = pick(R.id.nav_free_apps)!!
        assertEquals(Intent.ACTION_VIEW, more.action)
        // For the free-apps item only the market: scheme is checked.
        assertTrue(more.dataString!!.startsWith("market://"))
    }

    /**
     * Back first clears a history selection, then moves from History to tab 0, then closes an open
     * drawer, and only after that starts ExitAdsActivity.
     */
    @Test fun backClearsSelectionThenFirstTabThenExitPrompt() {
        // One stored record gives History a row to long-press.
        QRRepository(app).insertQR(QRModel().apply { qrContent = "hello"; qrResultType = "Text"; qrTime = 1 })
        val m = main()
        m.pager().currentItem = 2
        val history = m.supportFragmentManager.fragments.first { it is HistoryFragment }.requireView()
        val list = history.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl).performLongClick()
        val bar = history.findViewById<View>(R.id.ll)
        assertEquals(View.VISIBLE, bar.visibility)

        m.onBackPressed()
        assertEquals(View.GONE, bar.visibility)
        assertEquals(2, m.pager().currentItem)
        m.onBackPressed()
        assertEquals(0, m.pager().currentItem)
        val drawer = m.findViewById<DrawerLayout>(R.id.drawer_layout)
        // With the drawer open, this Back press only closes it, so nothing is started.
        drawer.openDrawer(GravityCompat.START, false)
        m.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(started(m))
        m.onBackPressed()
        assertEquals(ExitAdsActivity::class.java.name, started(m)!!.component!!.className)
    }

    /**
     * Each link goes through SplashActivity with onboarding already accepted. After 6 s its
     * started intent is passed through the launch ad into a new MainActivity. DL_History opens tab
     * 2, DL_CreateQR tab 1 and DL_Settings starts SettingActivity, while the same DL_History value
     * with no click_type leaves tab 0.
     */
    @Test fun notificationLinksReachTheirScreens() {
        AppPreference(app).onBoardAccept = true
        GCMPreferences(app).setFirstTime(false)
        fun open(value: String, type: String? = "notification"): MainActivity {
            val i = Intent(app, SplashActivity::class.java).putExtra("click_type", type).putExtra("click_value", value)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, i).setup().get()
            idleMs(6000)
            return Robolectric.buildActivity(MainActivity::class.java, throughLaunchAd(started(splash)!!)).setup().get()
        }
        assertEquals(2, open("DL_History").pager().currentItem)
        assertEquals(1, open("DL_CreateQR").pager().currentItem)
        assertEquals(SettingActivity::class.java.name, started(open("DL_Settings"))!!.component!!.className)
        assertEquals(0, open("DL_History", null).pager().currentItem)
    }
}
