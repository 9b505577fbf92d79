/*
 * Click handler that opens the dialer with the first string of arrContent, so that array must not
 * be empty.
 */
package com.galrifen.qrscanner.ui.activities

import android.view.View

import com.galrifen.qrscanner.utils.AppUtils

internal class DialerClickListener(
    private val activity: ScanResultActivity,
    private val arrContent: Array<String>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        AppUtils.openDialer(activity, arrContent[0])
    }
}
