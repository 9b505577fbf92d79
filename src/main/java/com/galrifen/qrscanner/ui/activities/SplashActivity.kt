/*
 * Decides when and where the app leaves the splash screen. On a first run the start layout appears
 * after the logo fade-in, and only a tap on it launches the app. On later runs either the splash
 * ad callback or a six-second timer launches it, whichever comes first. The appLaunch flag in
 * launchApp lets only one of these paths start the next screen. That screen is TutorialActivity
 * until onboarding is accepted, and TransLaunchFullAdsActivity after that; any click_type and
 * click_value extras are passed along.
 */
package com.galrifen.qrscanner.ui.activities

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.engine.AppMapperConstant
import com.galrifen.qrscanner.ui.engine.TransLaunchFullAdsActivity
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils
import com.galrifen.qrscanner.utils.Constants

import engine.app.adshandler.AHandler
import engine.app.fcm.GCMPreferences
import engine.app.listener.OnCacheFullAdLoaded
import engine.app.server.v2.Slave
import engine.app.serviceprovider.Utils

class SplashActivity : BaseActivity<MainActivityViewModel>() {

    private var splashHandler: Handler? = null
    private var mPreference: GCMPreferences? = null
    private var layoutStart: RelativeLayout? = null
    private var imageView: ImageView? = null
    override fun getLayoutResource(): Int = R.layout.activity_splash
    private var appLaunch = false
    override fun initializeViews() {
        val mpref = AppPreference(this)
        val position = mpref.position
        AppUtils.setLanguage(this, position)
        Constants.logGAEvents(this, "SPLASH")
        appLaunch = false
        imageView = findViewById(R.id.imageView)

        AHandler.getInstance().v2CallOnSplash(this, OnCacheFullAdLoaded {
            // Only returning users are launched from the ad callback. The pending timer is then
            // removed so that it does not fire later.
            if (!mPreference!!.isFirsttime) {
                launchApp()
                try {
                    splashHandler?.removeCallbacks(launchRunnable)
                } catch (e: Exception) {
                    println("exception splash 1 $e")
                }
            }
        })
        mPreference = GCMPreferences(this)
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash)
        layoutStart = findViewById(R.id.layoutStart)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // First-time users see the start layout only after the fade-in ends.
                if (mPreference!!.isFirsttime) {
                    layoutStart?.setVisibility(View.VISIBLE)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        layoutStart?.setOnClickListener {
            Constants.logGAEvents(this, "SPLASH_LETS_START")
            launchApp()
            // Clearing the first-time flag sends the next run down the timed path instead of
            // waiting for a tap.
            mPreference?.setFirstTime(false)
        }
        imageView?.setAnimation(animation)


        if (!mPreference!!.isFirsttime) {
            layoutStart?.visibility = View.GONE
            splashHandler = Handler()
            // Fallback launch after six seconds if the ad callback has not launched the app first.
            splashHandler!!.postDelayed(launchRunnable, 6000)
        }
        val layout_tnc = findViewById<LinearLayout>(R.id.layout_tnc)
        val utils = Utils()
        utils.showPrivacyPolicy(this, layout_tnc, mPreference!!.isFirsttime)

        val adsLayout = findViewById<LinearLayout>(R.id.adsbanner)
        // The banner is shown only with a network connection and no purchase; otherwise the area
        // is hidden.
        if (Utils.isNetworkConnected(this) && !Slave.hasPurchased(this)) {
            adsLayout.visibility = View.VISIBLE
            adsLayout.addView(getBannerAds())
        } else {
            adsLayout.visibility = View.GONE

        }


    }

    private val launchRunnable = Runnable {
        launchApp()
    }

    override fun onDestroy() {
        // Once the splash is gone, its timer starts nothing.
        splashHandler?.removeCallbacks(launchRunnable)
        super.onDestroy()
    }

    private fun launchApp() {
        println("1241 app launch logs $appLaunch ")
        // The flag lets this run once per activity: when both the timer and the ad callback fire,
        // the second caller finds it true and returns.
        if (!appLaunch) {
            appLaunch = true
            val appPreference = AppPreference(this)
            // Onboarding that is not yet accepted leads to TutorialActivity. Both targets receive
            // the same extras.
            if (!appPreference.onBoardAccept) {
                appLaunch(TutorialActivity::class.java)
            } else {
                appLaunch(
                    TransLaunchFullAdsActivity::class.java
                )
            }
            finish()
        }

    }

    private fun appLaunch(c: Class<*>) {
        val click_type = intent.getStringExtra("click_type")
        val click_value = intent.getStringExtra("click_value")
        println("dana 123 SplashActivityV3.appLaunch $click_type $click_value")

        try {
            // Both extras must be present to be passed on. If only one is set, the launch goes
            // ahead without either.
            if (click_type != null && click_value != null) {
                launchAppWithMapper(c, click_type, click_value)
            } else {
                startActivity(
                    Intent(this, c)
                        .putExtra(
                            AppMapperConstant.getInstance().FULLADSTYPE,
                            AppMapperConstant.getInstance().Launch_FullAds
                        )
                )
            }
        } catch (e: java.lang.Exception) {
            // If the start throws, it is retried as a plain launch that carries only the launch
            // full-ad type and no click extras.
            startActivity(
                Intent(this, c)
                    .putExtra(
                        AppMapperConstant.getInstance().FULLADSTYPE,
                        AppMapperConstant.getInstance().Launch_FullAds
                    )
            )
        }
    }

    private fun launchAppWithMapper(
        c: Class<*>,
        clickType: String,
        clickValue: String,
    ) {
        startActivity(
            Intent(this, c)
                .putExtra("click_type", clickType)
                .putExtra(
                    "click_value", clickValue
                ).putExtra(
                    AppMapperConstant.getInstance().FULLADSTYPE,
                    AppMapperConstant.getInstance().Launch_FullAds
                )
        )
    }
}
