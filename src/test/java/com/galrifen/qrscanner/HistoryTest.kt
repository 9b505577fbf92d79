/*
 * Robolectric tests for the scan history list in MainActivity's History tab and for
 * BatchScanActivity's list. Records are stored with ScanKit.seed, the screen is built, and the
 * helpers below read each RecyclerView row as its content text, or as "ad" when its R.id.rl view
 * is GONE. Before each test a counter is hooked into disk-IO work. settle uses it to hold back the
 * checks while any query is still queued or running, because a list that arrives late would wipe a
 * selection the test has just made. After each test the hook is removed and Slave.IS_PRO is reset.
 */
package com.galrifen.qrscanner

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrifen.qrscanner.ScanKit.app
import com.galrifen.qrscanner.ScanKit.records
import com.galrifen.qrscanner.ScanKit.seed
import com.galrifen.qrscanner.ScanKit.toast
import com.galrifen.qrscanner.ui.activities.BatchScanActivity
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.activities.ScanResultActivity
import com.galrifen.qrscanner.ui.adapter.HistoryAdapter
import com.galrifen.qrscanner.ui.fragment.HistoryFragment
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.utils.AppUtils
import com.google.android.material.tabs.TabLayout
import engine.app.server.v2.Slave
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class HistoryTest {
    /** Room's queries still running: they go through ArchTaskExecutor's disk-IO executor, counted here. */
    private val queries = AtomicInteger()

    /**
     * Wraps each disk-IO task so the counter rises when the task is handed over and falls in a
     * finally block when it ends, so a task that throws is still counted down.
     */
    @Before fun countQueries() = ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
        override fun executeOnDiskIO(r: Runnable) {
            queries.incrementAndGet()
            super.executeOnDiskIO { try { r.run() } finally { queries.decrementAndGet() } }
        }
    })

    /**
     * Runs after every test. IS_PRO is set on the Slave class itself, so a true value left behind
     * would reach later tests; setDelegate(null) hands ArchTaskExecutor back its default executor.
     */
    @After fun unpaid() { Slave.IS_PRO = false; ArchTaskExecutor.getInstance().setDelegate(null) }

    /**
     * Returns the clickable R.id.rl view of the item at adapter position i. idleUntil is first
     * given the condition that a holder exists there, and the !! below depends on that.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.rl)
    }

    /** What each row shows: its content, or "ad" for an ad row. */
    private fun rows(rv: RecyclerView) = (0 until (rv.adapter?.itemCount ?: 0)).map {
        // A position with no bound holder gives null. Its visibility then does not equal GONE, and
        // calling toString on a null text gives the string "null", so such a row reads as "null"
        // rather than being skipped.
        val v = rv.findViewHolderForAdapterPosition(it)?.itemView
        if (v?.findViewById<View>(R.id.rl)?.visibility == View.GONE) "ad" else v?.findViewById<TextView>(R.id.tvContent)?.text.toString()
    }

    /** A list that lands after the test selects rows clears the selection: let every query land first. */
    private fun settle() = repeat(5) { idleMs(50); idleUntil { queries.get() == 0 } }

    /**
     * settle runs five rounds, each idling 50 ms and then polling until the query counter is 0, so
     * a query queued by an earlier result is also caught. The rows are polled until they match,
     * and the final assert prints both lists if they still differ.
     */
    private fun expect(rv: RecyclerView, vararg shown: String) {
        settle()
        idleUntil { rows(rv) == shown.toList() }
        assertEquals(shown.toList(), rows(rv))
    }

    /** The History tab's page, as a tap on the tab shows it. */
    private fun historyPage(main: MainActivity): View {
        // Tab index 2 is History. Selecting it makes the pager create HistoryFragment, and its
        // view may exist only after the looper has run, which is why the fragment is polled for.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        idleUntil { main.supportFragmentManager.fragments.any { it is HistoryFragment && it.view != null } }
        return main.supportFragmentManager.fragments.first { it is HistoryFragment }.requireView()
    }

    /**
     * Takes one history screen through favourites, the filter spinner, selection, share and
     * delete, using three seeded records A, B and C.
     */
    @Test fun history() {
        forgetFileRoots()
        // Keeps each record's image file so the end of the test can check that deleting the rows
        // removed them too.
        val files = seed("A", "B", "C").map { File(it.qrBitmap!!) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = historyPage(main)
        val rv = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        val spinner = page.findViewById<Spinner>(R.id.spinner)
        // Newest first, with an ad row at position 2 while IS_PRO is false.
        expect(rv, "(C)", "(B)", "ad", "(A)")

        (row(rv, 1).parent as View).findViewById<View>(R.id.ivFav).performClick()
        // The favourite icon of row 1 (B) sits beside rl under the same parent, which is why it is
        // reached through rl's parent; the tap toasts add_to_fav.
        assertEquals(main.getString(R.string.add_to_fav), toast())
        // idleUntil is given the check that the record at index 1 of records(3) is marked
        // favourite.
        idleUntil { records(3)[1].isFavourite }
        // Spinner position 1 keeps only favourites.
        spinner.setSelection(1)
        expect(rv, "(B)")
        // A local refresh broadcast must not bring the unfiltered list back.
        AppUtils.refreshLocalBroadcast(main)
        expect(rv, "(B)")
        // With IS_PRO true, spinner position 2 lists A, B, C with no ad row.
        Slave.IS_PRO = true
        spinner.setSelection(2)
        expect(rv, "(A)", "(B)", "(C)")

        val bar = page.findViewById<View>(R.id.ll)
        val delete = page.findViewById<View>(R.id.btnDelete)
        // The first long press starts selection and shows the action bar. The second long press
        // and the click that follow leave no row selected, so Delete only toasts
        // please_select_image.
        row(rv, 0).performLongClick()
        assertEquals(View.VISIBLE, bar.visibility)
        row(rv, 0).performLongClick()
        row(rv, 0).performClick()
        delete.performClick()
        assertEquals(main.getString(R.string.please_select_image), toast())
        // With only A selected, Share starts a chooser that wraps one ACTION_SEND_MULTIPLE stream,
        // A.png, and selection mode ends.
        row(rv, 0).performClick()
        page.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("A.png", share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single().lastPathSegment)
        assertEquals(View.GONE, bar.visibility)

        // The list is newest first again, and it still has no ad row because IS_PRO is still true.
        expect(rv, "(C)", "(B)", "(A)")
        // A long press on row 0 and clicks on rows 1 and 2 select all three rows before Delete and
        // its confirm dialog.
        row(rv, 0).performLongClick()
        row(rv, 1).performClick()
        row(rv, 2).performClick()
        delete.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(0, records(0).size)
        assertEquals(main.getString(R.string.image_delete), toast())
        // Every image file kept at the start is gone from disk.
        assertFalse(files.any { it.exists() })
        val empty = page.findViewById<View>(R.id.noHistory)
        // With no records left, the list hides and the noHistory view shows.
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE to View.VISIBLE, rv.visibility to empty.visibility)
    }

    /**
     * Stores 26 records and checks that, after the activity is recreated, each record still has a
     * row of view type 1. They come in newest-first order from S25 to S0, so rows of other types
     * placed among them must not push any record out.
     */
    @Test fun afterRotationBackClearsTheSelectionAndEveryScanKeepsItsRowBesideTheAds() {
        seed(*Array(26) { "S$it" })
        val run = Robolectric.buildActivity(MainActivity::class.java).setup()
        historyPage(run.get())
        // recreate() rebuilds MainActivity as a configuration change would, so the History page is
        // looked up again on the new instance.
        val main = run.recreate().get()
        val page = historyPage(main)
        val rv = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        settle()
        val list = rv.adapter as HistoryAdapter
        assertEquals((25 downTo 0).map { "S$it" }, (0 until list.itemCount).filter { list.getItemViewType(it) == 1 }.map { list.getItem(it).qrContent })

        row(rv, 0).performLongClick()
        // Back with a selection open only clears the selection: the bar hides and the pager stays
        // on tab 2.
        main.onBackPressed()
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll).visibility)
        assertEquals(2, main.findViewById<ViewPager>(R.id.pager).currentItem)
    }

    /**
     * With nothing stored, BatchScanActivity hides its list. With countBatchScan set to 2 and
     * three records seeded, it shows only the two newest, C and B. Tapping one opens
     * ScanResultActivity with that record's QRModel.
     */
    @Test fun batchList() {
        val none = Robolectric.buildActivity(BatchScanActivity::class.java).setup().get().findViewById<View>(R.id.mRecyclerView)
        idleUntil { none.visibility == View.GONE }
        assertEquals(View.GONE, none.visibility)

        seed("A", "B", "C")
        val intent = Intent(app, BatchScanActivity::class.java).putExtra("countBatchScan", 2)
        val batch = Robolectric.buildActivity(BatchScanActivity::class.java, intent).setup().get()
        val rv = batch.findViewById<RecyclerView>(R.id.mRecyclerView)
        expect(rv, "(C)", "(B)")
        row(rv, 1).performClick()
        val next = shadowOf(batch).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, next.component!!.className)
        assertEquals("B", (next.getSerializableExtra("requestQRModel") as QRModel).qrContent)
    }
}
