package com.galrifen.qrscanner.ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galrifen.qrscanner.ui.fragment.CreateFragment
import com.galrifen.qrscanner.ui.fragment.HistoryFragment
import com.galrifen.qrscanner.ui.fragment.ScanFragment
import com.galrifen.qrscanner.utils.TutorialEnum

class ViewPagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private val scanFragment = ScanFragment()
    private val createFragment = CreateFragment()
    private var historyFragment = HistoryFragment()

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
     * A recreated activity's pager restores its pages without getItem, so the history page is
     * taken from the page the pager actually holds.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = super.instantiateItem(container, position)
        if (page is HistoryFragment) historyFragment = page
        return page
    }

    /**
     * Both calls go to the HistoryFragment the pager holds, whether or not that page is shown.
     */
    fun showDeleteBtn(): Boolean {
        return historyFragment.showDeleteBtn()
    }

    fun removeAllSelected() {
        historyFragment.removeAllSelected()
    }
}
