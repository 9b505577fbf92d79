/*
 * Lists the languages from a string resource and switches the app's locale when one is tapped. A
 * tap shows a toast, passes the code at the same index of AppUtils.langCode to changeLang, and
 * stores that index in AppPreference. changeLang acts only when the code differs from the current
 * locale, and then restarts the app from the splash screen.
 */
package com.galrifen.qrscanner.ui.activities

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.adapter.LanguageAdapter
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils

import java.util.Locale

class LanguageActivity : BaseActivity<MainActivityViewModel>(), RecyclerViewClickListener {
    private lateinit var mRecyclerView: RecyclerView

    override fun getLayoutResource(): Int = R.layout.activity_language

    /**
     * Read again on every call. Its order must match AppUtils.langCode, because one tap position
     * indexes both.
     */
    private fun getStringArray(): Array<String> {
        return resources.getStringArray(R.array.language_list)
    }

    override fun initializeViews() {
        val mToolbar: Toolbar = findViewById(R.id.mToolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val languageAdapter = LanguageAdapter(this, getStringArray(), this)
        mRecyclerView.adapter = languageAdapter

        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerAds())
    }

    override fun onViewClicked(view: View?, position: Int) {
        Toast.makeText(this, "You have selected " + getStringArray()[position], Toast.LENGTH_SHORT).show()
        changeLang(AppUtils.langCode[position])
        // Runs even after changeLang has called finish, because finish does not stop this method.
        // The index is also saved when the language is unchanged.
        AppPreference(this).position = position
    }

    override fun onViewLongClicked(view: View?, position: Int): Boolean {
        return false
    }

    // Applies the locale and restarts the app from the splash screen in a fresh task
    private fun changeLang(language: String?) {
        val metrics = resources.displayMetrics
        val config = resources.configuration
        val defaultLocale = config.locale
        // Picking the language already in use leaves the configuration and the task untouched, so
        // the toast is the only visible effect.
        if (defaultLocale.language != language) {
            val locale = Locale(language)
            config.locale = locale
            resources.updateConfiguration(config, metrics)
            val refresh = Intent(this, SplashActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops every activity in the current task, so no screen
            // built under the old locale is kept.
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            finish()
            startActivity(refresh)
        }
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
