/*
 * Runs the app's three-tab home screen with a navigation drawer, and handles permissions, in-app
 * updates, ads and tab selection from extras around it. initializeViews does all setup in one
 * pass: it binds views, attaches a three-page adapter, wires the drawer and tabs, requests
 * permissions, starts the update check, adds a banner and finally applies any click_value extra to
 * pick a tab. A permission result leads back to checkPermissions when all three are granted, and
 * otherwise to a dialog that retries, opens system settings or finishes the activity. Update
 * outcomes end in onUpdateNotAvailable. The back button first leaves delete mode, then resets the
 * tab and drawer, and only then shows the exit prompt.
 */
package com.galrifen.qrscanner.ui.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.MenuItem
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.adapter.ViewPagerAdapter
import com.galrifen.qrscanner.ui.engine.AppMapperConstant
import com.galrifen.qrscanner.ui.engine.TransLaunchFullAdsActivity
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel
import com.galrifen.qrscanner.utils.Constants

import engine.app.adshandler.AHandler
import engine.app.adshandler.PromptHander
import engine.app.inapp.InAppUpdateManager
import engine.app.listener.InAppUpdateListener
import engine.app.serviceprovider.Utils

class MainActivity : BaseActivity<MainActivityViewModel>(),
    NavigationView.OnNavigationItemSelectedListener,
    InAppUpdateListener {

    private var viewPagerAdapter: ViewPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var toolbar: Toolbar? = null
    private var drawer: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    /**
     * Assigned only in initializeViews, but onResume and onActivityResult read it, so
     * initializeViews must have run first or a lateinit error is thrown.
     */
    private lateinit var inAppUpdateManager : InAppUpdateManager
    override fun getLayoutResource(): Int = R.layout.activity_main

    override fun initializeViews() {
        viewPager = findViewById(R.id.pager)
        tabLayout = findViewById(R.id.tabLayout)
        toolbar = findViewById(R.id.toolbar)
        drawer = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        // Three pages, matching the three tabs that addTabLayout labels through getTabAt indices 0
        // to 2.
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, 3)
        viewPager?.adapter = viewPagerAdapter
        addDrawer()
        addTabLayout()
        checkPermissions()
        inAppUpdateManager = InAppUpdateManager(this) // Obtain instance of the InAppUpdateManager
        inAppUpdateManager.checkForAppUpdate(this)
        val bannerLayout = findViewById<LinearLayout>(R.id.adsBanner)
        bannerLayout.addView(getBannerAds())
        // Called after the adapter is attached, because setting currentItem needs the pages to be
        // in place.
        handleMapper()
    }

    private fun addDrawer() {
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer?.addDrawerListener(toggle)
        // Clearing the tint lets each menu icon keep its own drawable colours.
        navigationView?.itemIconTintList = null

        navigationView?.setNavigationItemSelectedListener(this)
        toggle.syncState()
        // Set after syncState so the toggle's default indicator does not replace the custom menu
        // icon.
        toolbar?.setNavigationIcon(R.drawable.ic_dashboard_menu)

    }

    private fun addTabLayout() {
        // setupWithViewPager builds the tabs from the adapter, so icons and labels are set
        // afterwards. Index 0 is scan, 1 is create and 2 is history, and handleMapper and
        // onBackPressed rely on this order.
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.getTabAt(0)?.setIcon(R.drawable.ic_dashboard_scan)
        tabLayout?.getTabAt(1)?.setIcon(R.drawable.ic_dashboard_create)
        tabLayout?.getTabAt(2)?.setIcon(R.drawable.ic_dashobard_history)
        tabLayout?.getTabAt(0)?.text = resources.getString(R.string.scan)
        tabLayout?.getTabAt(1)?.text = resources.getString(R.string.create)
        tabLayout?.getTabAt(2)?.text = resources.getString(R.string.history)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each branch logs an analytics event before its action. An unmatched id does nothing, but
        // the drawer is still closed below.
        when (item.itemId) {
            R.id.nav_free_apps -> {
                Constants.logGAEvents(this, "DASHBOARD_MORE_APPS")
                val objUtils = Utils()
                objUtils.moreApps(this)
            }
            R.id.nav_rate_us -> {
                Constants.logGAEvents(this, "DASHBOARD_RATE_US")
                PromptHander().rateUsDialog(true, this)
            }
            R.id.nav_pro -> {
                Constants.logGAEvents(this, "DASHBOARD_GET_PRO")
                AHandler.getInstance().showRemoveAdsPrompt(this)
            }
            R.id.nav_setting -> {
                Constants.logGAEvents(this, "DASHBOARD_SETTINGS")
                showSettingPage()

            }
            R.id.nav_lang -> {
                Constants.logGAEvents(this, "DASHBOARD_LANGUAGE")
                showLanguagePage()

            }
            R.id.nav_about -> {
                Constants.logGAEvents(this, "DASHBOARD_ABOUT_US")
                AHandler.getInstance().showAboutUs(this)
            }
            R.id.nav_share -> {
                Constants.logGAEvents(this, "DASHBOARD_SHARE")
                val objUtils = Utils()
                objUtils.shareUrl(this)
            }
            R.id.nav_feedback -> {
                Constants.logGAEvents(this, "DASHBOARD_FEEDBACK")
                val objUtils = Utils()
                objUtils.sendFeedback(this)
            }
        }
        if (drawer?.isDrawerOpen(GravityCompat.START) == true) {
            drawer?.closeDrawer(GravityCompat.START)
        }
        // Returning true marks the tapped item as selected in the drawer.
        return true
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    private val mPermissionRequest: Int = 100

    private val mPermission: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Stops at the first permission not yet granted and requests the whole array at once, so each
     * call makes at most one request. When all are already granted it does nothing.
     */
    protected fun checkPermissions() {
        for (s in mPermission) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    s
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                callPermissionRequest()
                return
            }
        }


    }

    protected fun callPermissionRequest() {
        ActivityCompat.requestPermissions(
            this, mPermission,
            mPermissionRequest
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mPermissionRequest) {
            println("MainActivity.onRequestPermissionsResult " + requestCode + " " + grantResults.size)
            // Any denial leads to showAllPermission. When all three are granted, checkPermissions
            // runs again as a recheck.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions()
            } else {
                showAllPermission(mPermission)
            }
        }
    }

    override fun onBackPressed() {

        // Delete mode in the pager takes priority: back clears the selection and stops there.
        if (viewPagerAdapter != null && viewPagerAdapter!!.showDeleteBtn()) {
            viewPagerAdapter!!.removeAllSelected()
            return
        }
        // Unless the pager is on tab 0 with the drawer shut, back returns to tab 0 and closes the
        // drawer. For example, on tab 2 with the drawer closed the test is !(false && true), which
        // is true, so the pager moves to tab 0 instead of exiting.
        if (!(viewPager?.currentItem == 0 && drawer?.isDrawerOpen(GravityCompat.START) != true)) {
            viewPager?.currentItem = 0
            drawer?.closeDrawer(GravityCompat.START)
        } else {
            // Exit handling is reached only from tab 0 with the drawer closed, and the exit
            // full-ad type is passed to the prompt.
            AHandler.getInstance().v2ManageAppExit(this)
            AHandler.getInstance().v2CallOnExitPrompt(
                this,
                TransLaunchFullAdsActivity::class.java,
                AppMapperConstant.getInstance().FULLADSTYPE,
                AppMapperConstant.getInstance().Exit_FullAds
            )
        }
    }
    override fun onResume() {
        super.onResume()
        // Checks the update state again each time the activity resumes.
        inAppUpdateManager.checkNewAppVersionState()
    }

    override fun onUpdateAvailable() {

    }

    override fun onUpdateNotAvailable() {
        // Also reached from onActivityResult when the update flow returns without RESULT_OK, so
        // the launch handling still runs after an update flow that did not finish.
        AHandler.getInstance().v2CallonAppLaunch(this)
    }
    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 530) { // Handle update from here.
            if (resultCode != Activity.RESULT_OK) { // Unregister listener from receiving newer version state updates
                inAppUpdateManager.unregisterInstallStateUpdListener();
                onUpdateNotAvailable()
            }
        }
    }

    private fun handleMapper() {
        val clickValue = intent.getStringExtra("click_value")

        // A null or unrecognised click_value leaves the pager on its current page. Values 2 and 1
        // follow the tab order set in addTabLayout.
        when (clickValue) {
            "DL_History" -> {
                Constants.logGAEvents(this, "NOTIFICATION_SHOW_HISTORY")
                viewPager?.currentItem = 2
            }
            "DL_CreateQR" -> {
                Constants.logGAEvents(this, "NOTIFICATION_CREATE_QR")
                viewPager?.currentItem = 1
            }
            "DL_Settings" -> {
                // Settings opens as a separate activity, and the pager page is left unchanged.
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }
    }

    private fun showAllPermission(permissions: Array<String>) {
        println("MainActivity.showAllPermission ")
        val message: String
        // One shouldRequestPermissionRationale result chooses both the message text and what Grant
        // does, so the two always agree.
        if (!shouldRequestPermissionRationale(permissions)) {
            message =
                resources.getString(R.string.dont_ask_permission_header)
        } else {
            message = resources.getString(R.string.permission_header)
        }
        showADialog(
            message,
            "Grant",
            "Deny",
            object : BaseActivity.ADialogClicked {
                override fun onPositiveClicked(di: DialogInterface?) {
                    // When the check is false, Grant opens this app's page in system settings
                    // instead of asking again. Otherwise it runs checkPermissions, which requests
                    // any permission still missing.
                    if (!shouldRequestPermissionRationale(permissions)) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data =
                            Uri.fromParts(
                                "package",
                                this@MainActivity.packageName, null
                            )
                        startActivity(intent)
                    } else {
                        checkPermissions()
                    }
                    di?.dismiss()
                }

                override fun onNegativeClicked(di: DialogInterface?) {
                    di?.dismiss()
                    // Deny dismisses the dialog and also closes the home screen.
                    finish()
                }
            }
        )
    }
}
