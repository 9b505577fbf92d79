package com.galrifen.qrscanner.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galrifen.qrscanner.ui.fragment.CreateFragment
import com.galrifen.qrscanner.ui.fragment.HistoryFragment
import com.galrifen.qrscanner.ui.fragment.ScanFragment
import com.galrifen.qrscanner.utils.TutorialEnum

class ViewPagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) :
    FragmentStatePagerAdapter(fm, mNumOfTabs) {

    private val scanFragment = ScanFragment()
    private val createFragment = CreateFragment()
    private val historyFragment = HistoryFragment()

    override fun getCount(): Int {
        return mNumOfTabs
    }

    /**
     * Positions follow TutorialEnum's SCAN and CREATE slots. Every other position shows history.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            TutorialEnum.SCAN.pos -> scanFragment
            TutorialEnum.CREATE.pos -> createFragment
            else -> {
                historyFragment
            }
        }
    }

    /**
     * Both calls go to the HistoryFragment created here, whether or not that page is shown.
     */
    fun showDeleteBtn(): Boolean {
        return historyFragment.showDeleteBtn()
    }

    fun removeAllSelected() {
        historyFragment.removeAllSelected()
    }
}
