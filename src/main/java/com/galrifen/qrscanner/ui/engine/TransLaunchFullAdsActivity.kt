package com.galrifen.qrscanner.ui.engine

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.galrifen.qrscanner.ui.activities.MainActivity

import engine.app.adshandler.AHandler

/**
 * For a launch, shows the engine's full ad and opens MainActivity with the notification's
 * click_type / click_value. Any other type only finishes.
 */
class TransLaunchFullAdsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mapper = AppMapperConstant.getInstance()
        if (intent.getStringExtra(mapper.FULLADSTYPE) == mapper.Launch_FullAds) {
            AHandler.getInstance().showFullAds(this, false)
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra("click_type", intent.getStringExtra("click_type"))
                    .putExtra("click_value", intent.getStringExtra("click_value"))
            )
        }
        finish()
    }
}
