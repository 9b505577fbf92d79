/*
 * Runs the first-run tutorial as a three-page pager, and swiping is switched off, so only the two
 * move methods change pages. If onboarding was already accepted, it opens the scanner and finishes
 * before any setup, and the pager fields stay null.
 */
package com.galrifen.qrscanner.ui.activities

import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.adapter.TutorialAdapter
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.Constants
import com.galrifen.qrscanner.utils.CustomViewPager
import com.galrifen.qrscanner.utils.TutorialEnum

class TutorialActivity : BaseActivity<MainActivityViewModel>() {

    private var viewPager: CustomViewPager? = null
    private var adapter: TutorialAdapter? = null

    override fun getLayoutResource(): Int = R.layout.activity_tutorial

    override fun initializeViews() {
        // Once onboarding is accepted, the tutorial opens the scanner and closes without being
        // set up.
        if (AppPreference(this).onBoardAccept)
        {
            showScanningPage()
            finish()
            return
        }

        Constants.logGAEvents(this@TutorialActivity, "TUTORIAL_PAGE")

        viewPager = findViewById(R.id.viewPager)
        adapter = TutorialAdapter(supportFragmentManager, 3)
        viewPager?.adapter = adapter
        // With paging disabled, the only way to change pages is to call moveToGeneratePage or
        // moveToActionPage.
        viewPager?.setPagingEnabled(false)
    }

    /**
     * Requires initializeViews to have built the pager; after the early onboarding exit, viewPager
     * is null and the !! throws.
     */
    fun moveToGeneratePage() {
        viewPager!!.currentItem = TutorialEnum.CREATE.pos
    }

    fun moveToActionPage() {
        viewPager!!.currentItem = TutorialEnum.ACTION.pos
    }
}
