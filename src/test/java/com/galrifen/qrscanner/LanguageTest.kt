/*
 * Robolectric test of the language picker. Tapping a row stores its position in AppPreference,
 * applies that locale and restarts the app at SplashActivity on a cleared task. Tapping the
 * language already in use does nothing, and reopened or recreated screens show the stored
 * language.
 */
package com.galrifen.qrscanner

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrifen.qrscanner.ui.activities.LanguageActivity
import com.galrifen.qrscanner.ui.activities.SplashActivity
import com.galrifen.qrscanner.utils.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    /**
     * Each call builds and sets up a new LanguageActivity.
     */
    private fun open() = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
    private fun row(a: LanguageActivity, i: Int) =
        a.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * A row counts as chosen when its R.id.cb view is visible.
     */
    private fun checked(a: LanguageActivity, i: Int) = row(a, i).findViewById<View>(R.id.cb).visibility == View.VISIBLE

    @Test fun choosingFrenchStoresItAndRestartsInFrench() {
        val a = open()
        // Row 0 is chosen when nothing has been stored yet.
        assertTrue(checked(a, 0))
        row(a, 1).performClick()
        assertEquals("You have selected Français", ShadowToast.getTextOfLatestToast())
        // The stored position is 1, the index of the tapped row.
        assertEquals(1, AppPreference(a).position)
        assertEquals("fr", a.resources.configuration.locale.language)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // Both flags together start SplashActivity on a fresh task, with the old task cleared, and
        // the picker finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(a.isFinishing)
        Robolectric.buildActivity(SplashActivity::class.java, next).setup()

        val b = open()
        // The new screen's title is in French and the check mark has moved from row 0 to row 1.
        assertEquals("Langue", b.supportActionBar!!.title)
        assertFalse(checked(b, 0))
        assertTrue(checked(b, 1))
        // the language in use again: no restart
        row(b, 1).performClick()
        // Tapping the language already in use starts nothing and leaves the screen open; the home
        // item then finishes it.
        assertNull(shadowOf(b).nextStartedActivity)
        assertFalse(b.isFinishing)
        b.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(b.isFinishing)

        // a screen recreated for a new device configuration (a turn) keeps French
        val turned = Robolectric.buildActivity(LanguageActivity::class.java).setup()
            .configurationChange(Configuration(Resources.getSystem().configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals("Langue", turned.get().supportActionBar!!.title)
    }
}
