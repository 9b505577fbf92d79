/*
 * Dialog button handler that just cancels its dialog, whichever button was pressed.
 */
package com.galrifen.qrscanner.ui.activities

import android.content.DialogInterface

internal object DeleteQrCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
}
