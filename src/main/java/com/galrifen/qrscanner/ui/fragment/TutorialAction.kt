/*
 * Final tutorial page. Its continue button opens the full-ads launch activity, finishes the
 * hosting activity and sets onBoardAccept in AppPreference. If the host's intent carries both
 * click_type and click_value, they are forwarded to the new activity together with the full-ads
 * type extra. Otherwise only the full-ads extra is sent.
 */
package com.galrifen.qrscanner.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.Button
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseFragment
import com.galrifen.qrscanner.ui.engine.AppMapperConstant
import com.galrifen.qrscanner.ui.engine.TransLaunchFullAdsActivity
import com.galrifen.qrscanner.ui.viewmodel.MainFragmentViewModel
import com.galrifen.qrscanner.utils.AppPreference

class TutorialAction : BaseFragment<MainFragmentViewModel>() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_tutorial_action
    }

    private var btnContinue: Button? = null

    override fun initViews(view: View) {
        btnContinue = view.findViewById(R.id.btnContinue)
    }

    override fun setUpViewData() {
        btnContinue?.setOnClickListener {
            appLaunch(TransLaunchFullAdsActivity::class.java)
            activity?.finish()
            var preference = AppPreference(requireActivity())
            preference.onBoardAccept = true
        }
    }

    private fun appLaunch(targetClass: Class<*>) {
        // Both extras must be non-null to forward them. If only click_type is present, the plain
        // launch is used instead.
        var clickType: String? = activity?.intent?.getStringExtra("click_type")
        var clickValue: String? = activity?.intent?.getStringExtra("click_value")

        try {
            if (clickType != null && clickValue != null) {
                launchAppWithMapper(targetClass, clickType, clickValue)
            } else {
                startActivity(
                    Intent(context, targetClass).putExtra(
                        AppMapperConstant.getInstance().FULLADSTYPE,
                        AppMapperConstant.getInstance().Launch_FullAds
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception from the forwarding launch falls back to the same plain launch, so
            // continuing still leaves the tutorial. An exception thrown inside this fallback is
            // not caught.
            startActivity(
                Intent(context, targetClass).putExtra(
                    AppMapperConstant.getInstance().FULLADSTYPE,
                    AppMapperConstant.getInstance().Launch_FullAds
                )
            )
        }
    }

    /**
     * Copies the two click extras unchanged, so the target sees the same values the tutorial was
     * opened with.
     */
    private fun launchAppWithMapper(
        targetClass: Class<*>,
        clickType: String,
        clickValue: String
    ) {
        startActivity(
            Intent(context, targetClass)
                .putExtra("click_type", clickType)
                .putExtra("click_value", clickValue)
                .putExtra(
                    AppMapperConstant.getInstance().FULLADSTYPE,
                    AppMapperConstant.getInstance().Launch_FullAds
                )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
