/*
 * Forwards an event name to the Context analytics extension.
 */
package com.galrifen.qrscanner.utils

import android.content.Context
import engine.app.analytics.logGAEvents

object Constants {
    fun logGAEvents(context: Context, string: String){
          context.logGAEvents(string)
    }
}
