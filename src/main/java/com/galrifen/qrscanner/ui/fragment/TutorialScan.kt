/*
 * Tutorial page whose next button asks the hosting TutorialActivity to move to the generate page.
 * With no attached activity, the nullable cast gives null and the click is ignored.
 */
package com.galrifen.qrscanner.ui.fragment

import android.view.View
import android.widget.Button
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseFragment
import com.galrifen.qrscanner.ui.activities.TutorialActivity
import com.galrifen.qrscanner.ui.viewmodel.MainFragmentViewModel

class TutorialScan : BaseFragment<MainFragmentViewModel>() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_tutorial_scan
    }

    private var btnNext: Button? = null

    override fun initViews(view: View) {
        btnNext = view.findViewById(R.id.btnNext)
    }

    override fun setUpViewData() {
        btnNext?.setOnClickListener {
            var activity = activity as TutorialActivity?
            activity?.moveToGeneratePage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
