/*
 * Checks the screen-state handling of b with two ad sessions, which the stub sessions add to the
 * stub registry when constructed. The test expects both sessions to be active after setup,
 * inactive after screen off, active again after screen on, and unchanged after m.c(). The
 * callback's list shows which changes were reported.
 */
package com.iab.omid.library.startapp.b

import android.content.Intent
import android.os.Looper
import com.iab.omid.library.startapp.adsession.b as Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenMonitorTest {
    @Test fun screenOffAndOn() {
        val app = RuntimeEnvironment.getApplication()
        val sessions = listOf(Session(), Session())
        val heard = ArrayList<Boolean>()
        val active = { sessions.map { it.e().active } }
        // Idles the main looper after each broadcast so receivers run before the next check.
        fun send(action: String) { app.sendBroadcast(Intent(action)); shadowOf(Looper.getMainLooper()).idle() }
        val m = b.a()
        m.a(app)
        m.a(b.a { heard.add(it) })
        m.b()
        assertEquals(listOf(true, true), active())

        send(Intent.ACTION_SCREEN_OFF)
        send(Intent.ACTION_SCREEN_OFF)
        assertEquals(listOf(false, false), active())
        send(Intent.ACTION_USER_PRESENT)
        send(Intent.ACTION_SCREEN_ON)
        send(Intent.ACTION_SCREEN_ON)
        assertEquals(listOf(true, true), active())
        // Repeated off and on broadcasts, plus user present, are expected to report each change
        // once: false, then true.
        assertEquals(listOf(false, true), heard)

        m.c()
        send(Intent.ACTION_SCREEN_OFF)
        assertEquals(listOf(true, true), active())
        assertEquals(listOf(false, true), heard)
    }
}
