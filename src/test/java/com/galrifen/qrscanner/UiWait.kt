package com.galrifen.qrscanner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.galrifen.qrscanner.ui.engine.TransLaunchFullAdsActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun idleMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun idleUntil(cond: () -> Boolean) {
    repeat(300) { if (cond()) return; idleMs(20); Thread.sleep(20) }
}

fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity

/** Runs the launch-ad screen with the intent given and returns the intent it starts. */
fun throughLaunchAd(i: Intent): Intent? =
    started(Robolectric.buildActivity(TransLaunchFullAdsActivity::class.java, i).setup().get())

/** FileProvider caches each authority's roots statically, and a new test has a new files folder. */
fun forgetFileRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
