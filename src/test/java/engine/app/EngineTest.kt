/*
 * Checks that FCMFactory picks a push listener by type name regardless of letter case. It also
 * checks how logGAEvents builds events, read back from the log that the analytics stub writes.
 */
package engine.app

import engine.app.analytics.logGAEvents
import engine.app.fcm.NotificationUIResponse
import engine.app.fcm.fcmlistener.DesktopNotification
import engine.app.fcm.fcmlistener.FCMFactory
import engine.app.fcm.fcmlistener.Type1PushListener
import engine.app.fcm.fcmlistener.Type2PushListener
import engine.app.fcm.fcmlistener.Type3PushListener
import engine.app.fcm.fcmlistener.Type5PushListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    @Test fun pushTypes() {
        fun type(t: String) = FCMFactory().getPushType(NotificationUIResponse().apply { type = t })
        assertEquals(Type1PushListener::class.java, type("type1")!!.javaClass)
        assertEquals(Type2PushListener::class.java, type("TYPE2")!!.javaClass)
        assertEquals(Type3PushListener::class.java, type("Type3")!!.javaClass)
        // Type 4 maps to DesktopNotification rather than a numbered listener.
        assertEquals(DesktopNotification::class.java, type("tYpE4")!!.javaClass)
        assertEquals(Type5PushListener::class.java, type("type5")!!.javaClass)
        // Unknown type names and a null response give null.
        assertNull(type("type6"))
        assertNull(FCMFactory().getPushType(null))
    }

    @Test fun analyticsEvents() {
        val c = RuntimeEnvironment.getApplication()
        c.logGAEvents("scan")
        c.logGAEvents("scan", "key", null)
        c.logGAEvents("scan", null, "label")
        c.logGAEvents("scan", "key", "label")
        // Calls with a null event name are expected to log nothing, so six calls give four lines.
        c.logGAEvents(null)
        c.logGAEvents(null, "key", "label")
        // Each event is named QR_ plus the event argument. The bundle key is the key argument, or
        // else the event name, and the value is the label, or else that key.
        assertEquals(
            listOf("QR_scan Bundle[{scan=scan}]", "QR_scan Bundle[{key=key}]",
                "QR_scan Bundle[{scan=label}]", "QR_scan Bundle[{key=label}]"),
            ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg })
    }
}
