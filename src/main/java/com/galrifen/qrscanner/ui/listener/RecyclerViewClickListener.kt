/*
 * Callback contract for taps and long presses on list items, identified by position.
 */
package com.galrifen.qrscanner.ui.listener

import android.view.View

interface RecyclerViewClickListener {
    fun onViewClicked(view: View?, position: Int)
    fun onViewLongClicked(view: View?, position: Int): Boolean
}
