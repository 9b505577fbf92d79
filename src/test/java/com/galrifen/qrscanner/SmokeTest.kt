package com.galrifen.qrscanner

import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun splash() { Robolectric.buildActivity(SplashActivity::class.java).setup() }
    @Test fun main() { Robolectric.buildActivity(MainActivity::class.java).setup() }
}
