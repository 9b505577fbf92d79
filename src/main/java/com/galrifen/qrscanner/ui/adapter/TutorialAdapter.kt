/*
 * Supplies the tutorial pager with three fragments, each created once along with the adapter. It
 * picks one by comparing the page position with TutorialEnum positions, and it takes the page
 * count from the constructor.
 */
package com.galrifen.qrscanner.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galrifen.qrscanner.ui.fragment.TutorialAction
import com.galrifen.qrscanner.ui.fragment.TutorialCreate
import com.galrifen.qrscanner.ui.fragment.TutorialScan
import com.galrifen.qrscanner.utils.TutorialEnum

/**
 * Passing a null manager throws here at construction.
 */
class TutorialAdapter(manager: FragmentManager?, private val mNumOfTabs: Int) :
    FragmentPagerAdapter(manager!!, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private var tutorialScan: TutorialScan = TutorialScan()
    private var tutorialCreate: TutorialCreate = TutorialCreate()
    private var tutorialAction: TutorialAction = TutorialAction()


    /**
     * Any position other than the SCAN and CREATE positions returns the same tutorialAction
     * instance.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            TutorialEnum.SCAN.pos -> tutorialScan
            TutorialEnum.CREATE.pos -> tutorialCreate
            else -> {
                tutorialAction
            }
        }
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }
}
