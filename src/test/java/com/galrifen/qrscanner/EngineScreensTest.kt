/*
 * Robolectric tests of the engine package's plan list and exit prompt screens. Plans are fed in
 * through the shared billingResponse of BillingResponseHandler, and purchase state through the
 * static flags on Slave. Both are process-wide, so reset clears them after every test to keep
 * state from leaking into the next. The tests check row text, which taps open
 * BillingDetailActivity and which only show the already-premium toast, what each exit button
 * starts, and when the native exit ad appears.
 */
package com.galrifen.qrscanner

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import engine.app.inapp.BillingDetailActivity
import engine.app.inapp.BillingListActivity
import engine.app.server.v2.Billing
import engine.app.server.v2.BillingResponseHandler
import engine.app.server.v2.Slave
import engine.app.ui.ExitAdsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EngineScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val held = "You are already a premium member"

    @After fun reset() {
        Slave.IS_MONTHLY = false; Slave.IS_WEEKLY = false
        Slave.EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT = null
        BillingResponseHandler.getInstance().billingResponse = null
    }

    private fun plan(type: String, title: String) = Billing().apply {
        // The price is an HTML character reference, and the row is expected to show it resolved as
        // "$9".
        billing_type = type; product_offer_text = title; product_price = "&#36;9"
    }

    private fun plans(vararg p: Billing): RecyclerView {
        // Robolectric does not start manifest providers on its own, so Picasso's provider is set
        // up before the list screen is built.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The list screen reads the plans from this shared handler when it is set up, so they must
        // be set first.
        BillingResponseHandler.getInstance().billingResponse = arrayListOf(*p)
        val list = Robolectric.buildActivity(BillingListActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.mRecyclerView)
        // Rows are read only once their count equals the number of plans.
        idleUntil { list.childCount == p.size }
        return list
    }

    /**
     * The non-null assertion throws for a position with no laid-out view holder.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    private fun tap(list: RecyclerView, i: Int): Intent? {
        list.row(i).performClick()
        // Gives the activity started by the list screen, or null when the tap only showed a toast.
        return started(list.context as BillingListActivity)
    }

    @Test fun planListOpensDetailOrSaysHeld() {
        // While a monthly plan is held, the monthly row is refused but the weekly row still opens
        // its detail.
        Slave.IS_MONTHLY = true
        val list = plans(plan("weekly", "Weekly"), plan("monthly", "Monthly"))
        assertEquals("Weekly", list.row(0).findViewById<TextView>(R.id.tv_pro_title).text.toString())
        assertEquals("Monthly", list.row(1).findViewById<TextView>(R.id.tv_pro_title).text.toString())
        assertEquals("$9", list.row(0).findViewById<TextView>(R.id.tv_price_pro).text.toString())
        assertNull(tap(list, 1))
        assertEquals(held, ShadowToast.getTextOfLatestToast())
        val detail = tap(list, 0)!!
        assertEquals(BillingDetailActivity::class.java.name, detail.component!!.className)
        // The chosen plan travels as a Serializable "billing" extra.
        assertEquals("Weekly", (detail.getSerializableExtra("billing") as Billing).product_offer_text)
        // a tap on BUY, as a finger gives it, reaches its row
        val buy = list.row(0).findViewById<View>(R.id.btn_pro)
        // A down then an up at the button's centre, as a finger gives them; performClick would
        // skip this touch path.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            list.row(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, buy.x + buy.width / 2, buy.y + buy.height / 2, 0))
        }
        // A click that comes from touch events is posted rather than run at once, so the looper is
        // advanced before reading.
        idleMs(200)
        assertEquals(BillingDetailActivity::class.java.name, started(list.context as BillingListActivity)!!.component!!.className)
    }

    @Test fun freePlanUnknownPlanAndNoPlans() {
        val list = plans(plan("free", "Free"), plan("gold", "Gold"))
        // The free plan hides its BUY button, while the unknown "gold" type keeps it visible.
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.btn_pro).visibility)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.btn_pro).visibility)
        // Tapping the unknown plan starts nothing, while the free row opens the detail.
        assertNull(tap(list, 1))
        assertEquals(BillingDetailActivity::class.java.name, tap(list, 0)!!.component!!.className)
        // Once a weekly plan is held, even the free row answers with the held toast.
        Slave.IS_WEEKLY = true
        assertNull(tap(list, 0))
        assertEquals(held, ShadowToast.getTextOfLatestToast())

        // With no plans at all the screen sets no adapter.
        BillingResponseHandler.getInstance().billingResponse = null
        val empty = Robolectric.buildActivity(BillingListActivity::class.java).setup().get()
        assertNull(empty.findViewById<RecyclerView>(R.id.mRecyclerView).adapter)
    }

    private fun exitPrompt() = Robolectric.buildActivity(ExitAdsActivity::class.java).setup().get()

    @Test fun exitPromptButtons() {
        fun press(label: Int): ExitAdsActivity {
            val a = exitPrompt()
            val found = ArrayList<View>()
            // Buttons are found by their visible label, so these checks follow the string
            // resources, not view ids.
            a.window.decorView.findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT)
            found.filterIsInstance<Button>().single().performClick()
            return a
        }
        press(R.string.feedback).let { assertTrue(it.isFinishing); assertEquals(Intent.ACTION_SENDTO, started(it)!!.action) }
        press(R.string.share_app).let { assertTrue(it.isFinishing); assertEquals(Intent.ACTION_CHOOSER, started(it)!!.action) }
        press(R.string.more_apps).let { assertTrue(it.isFinishing); assertEquals(Intent.ACTION_VIEW, started(it)!!.action) }
        // Rate us alone keeps the prompt open and shows a dialog instead of starting an activity.
        press(R.string.rate_us).let {
            assertFalse(it.isFinishing)
            assertTrue((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).isShowing)
        }
        // Exit and Cancel both just finish without starting anything.
        press(R.string.exit).let { assertTrue(it.isFinishing); assertNull(started(it)) }
        press(R.string.cancel).let { assertTrue(it.isFinishing); assertNull(started(it)) }
    }

    @Test fun exitAdShownOnlyWhenFlaggedUnpaidAndOnline() {
        // Each call builds a fresh prompt, so flag changes made between calls take effect.
        fun adShown() = exitPrompt().findViewById<View>(R.id.exit_ads_layout).visibility == View.VISIBLE
        assertFalse(adShown())
        // The flag is a string; "true" turns on the native ad slot.
        Slave.EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT = "true"
        val a = exitPrompt()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.exit_ads_layout).visibility)
        // A single child in exit_ads shows that the ad view was inserted.
        assertEquals(1, a.findViewById<LinearLayout>(R.id.exit_ads).childCount)
        Slave.IS_MONTHLY = true
        // A monthly subscriber does not get the ad; the flag is reset afterwards so the next check
        // tests being offline alone.
        assertFalse(adShown())
        Slave.IS_MONTHLY = false
        // With no active network the ad stays hidden even with the flag set and no plan held.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(adShown())
    }
}
