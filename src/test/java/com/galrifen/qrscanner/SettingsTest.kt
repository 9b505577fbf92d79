/*
 * Flips every switch on the settings screen once and checks the stored preferences. It then starts
 * MainActivity and scans a code to see the settings take effect: flash on from the start, no
 * vibration, a clipboard copy on the result page, and no history record. The h1200dp qualifier
 * makes the screen tall enough for the ListView to lay out every row, since getChildAt reaches
 * only laid-out rows.
 */
package com.galrifen.qrscanner

import android.content.ClipboardManager
import android.os.Vibrator
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import com.galrifen.qrscanner.ScanKit.ShadowYuvImage
import com.galrifen.qrscanner.ScanKit.app
import com.galrifen.qrscanner.ScanKit.color
import com.galrifen.qrscanner.ScanKit.records
import com.galrifen.qrscanner.ScanKit.scan
import com.galrifen.qrscanner.ScanKit.startMain
import com.galrifen.qrscanner.ScanKit.tint
import com.galrifen.qrscanner.ui.activities.ScanResultActivity
import com.galrifen.qrscanner.ui.activities.SettingActivity
import com.galrifen.qrscanner.utils.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowYuvImage::class], qualifiers = "h1200dp")
class SettingsTest {
    @Test fun settings() {
        val list = Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<ListView>(R.id.listView)
        // Switches are taken in row order, which the stored list below follows.
        val switches = (0 until list.count).map { list.getChildAt(it).findViewById<SwitchCompat>(R.id.checkbox) }
        switches.forEach { it.performClick() }
        val p = AppPreference(app)
        val stored = listOf(p.enableBeep, p.enableVibrate, p.enableClipboard, p.enableAuto, p.enableBatchScan, p.enableHistory, p.enableFlash)
        assertEquals(listOf(false, false, true, true, true, false, true), stored)
        // Row 4 is batch scan; it is switched back off so the scan below is not collected into a
        // batch.
        switches[4].performClick()
        assertFalse(p.enableBatchScan)

        val main = startMain()
        assertEquals(color(R.color.yellow), tint(main.findViewById(R.id.iv_flash)))
        scan("https://example.com")
        assertFalse(shadowOf(main.getSystemService(Vibrator::class.java)).isVibrating)
        val result = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(ScanResultActivity::class.java, result).setup().get()
        assertEquals("https://example.com", page.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // records(0) returns once the repository reports an empty list, as history is off.
        assertEquals(0, records(0).size)
    }
}
