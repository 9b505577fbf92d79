/*
 * Settings screen with three parts: a toolbar whose up arrow finishes the activity, a ListView
 * whose rows come from SettingAdapter, and a banner view from getBannerAds placed in the adsbanner
 * container.
 */
package com.galrifen.qrscanner.ui.activities

import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView

import com.google.android.material.appbar.MaterialToolbar
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.adapter.SettingAdapter
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel

/**
 * The settings switches, kept in AppPreference by SettingAdapter.
 */
class SettingActivity : BaseActivity<MainActivityViewModel>() {

    override fun getLayoutResource(): Int = R.layout.activity_setting

    override fun initializeViews() {
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.mToolbar))
        // The non-null assertion is valid only because setSupportActionBar was called first.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The adapter gets this activity as its context.
        findViewById<ListView>(R.id.listView).adapter = SettingAdapter(this)
        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerAds())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
