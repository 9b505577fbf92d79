/*
 * Tutorial page whose next button asks the hosting TutorialActivity to show the action page. The
 * cast is nullable, so a click with no attached activity does nothing. A host of any other type
 * throws ClassCastException.
 */
package com.galrifen.qrscanner.ui.fragment

import android.view.View
import android.widget.Button
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseFragment
import com.galrifen.qrscanner.ui.activities.TutorialActivity
import com.galrifen.qrscanner.ui.viewmodel.MainFragmentViewModel

class TutorialCreate : BaseFragment<MainFragmentViewModel>() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_tutorial_create
    }

    private var btnNext: Button? = null

    override fun initViews(view: View) {
        btnNext = view.findViewById(R.id.btnNext)
    }

    override fun setUpViewData() {
        btnNext?.setOnClickListener {
            var activity = activity as TutorialActivity?
            activity?.moveToActionPage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
