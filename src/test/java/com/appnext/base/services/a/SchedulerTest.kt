/*
 * Robolectric test of the object returned by a(app), read through the shadow AlarmManager. It
 * checks alarm type, trigger time, interval, target service and extras, the replacement of a
 * repeated task id, and cancellation.
 */
package com.appnext.base.services.a

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import com.appnext.base.services.OperationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.appnext.base.a.b.c as Job

@RunWith(RobolectricTestRunner::class)
class SchedulerTest {
    @Test fun alarms() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val s = a(app)
        // Alarms are matched by a PendingIntent request code equal to the hashCode of Job's second
        // argument; single() fails if none or several match.
        fun alarm(id: String) = alarms.scheduledAlarms.single {
            shadowOf(it.operation).requestCode == id.hashCode()
        }

        // "k1" and "t1" differ on purpose: the config_data_obj extra carries the first argument,
        // the request code the second.
        s.a(Job("k1", "t1"), 1000L, 60000L)
        s.b(Job("t2", "t2"), 2000L, 5L)
        s.a(Job("t3", "t3"), 3000L, Bundle().apply { putString("x", "y") })
        assertEquals(3, alarms.scheduledAlarms.size)

        val repeating = alarm("t1")
        assertEquals(AlarmManager.RTC, repeating.type)
        assertEquals(1000L, repeating.triggerAtTime)
        assertEquals(60000L, repeating.interval)
        val intent = shadowOf(repeating.operation).savedIntent
        assertEquals(OperationService::class.java.name, intent.component!!.className)
        assertEquals("k1", intent.getStringExtra("config_data_obj"))
        assertFalse(intent.hasExtra("more_data"))

        // b received 5L, yet the t2 alarm's interval is asserted to be a full day.
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm("t2").interval)
        val once = alarm("t3")
        assertEquals(3000L, once.triggerAtTime)
        // An interval of 0 marks the t3 alarm as one-shot.
        assertEquals(0L, once.interval)
        assertEquals("y", shadowOf(once.operation).savedIntent.getBundleExtra("more_data")!!.getString("x"))

        // the same task again replaces its alarm
        s.a(Job("t3", "t3"), 4000L, null)
        val once2 = alarm("t3")
        assertEquals(4000L, once2.triggerAtTime)
        assertEquals(3, alarms.scheduledAlarms.size)

        // Expected true for t1's code, which has an alarm, and false for a code never scheduled.
        assertTrue(s.c("t1".hashCode()))
        assertFalse(s.c("none".hashCode()))

        // cancelling finds each job's alarm by its task id
        s.g(listOf(Job("t2", "t2"), Job("k1", "t1")))
        // A null list must neither throw nor remove the remaining alarm.
        s.g(null)
        assertTrue(alarms.scheduledAlarms.single() === once2)
        // Cancelling is also expected to stop the OperationService.
        assertEquals(OperationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
