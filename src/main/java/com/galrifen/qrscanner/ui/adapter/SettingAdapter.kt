/*
 * Backs a ListView of setting rows, each a label from the setting_options string array paired with
 * a switch that mirrors one boolean from AppPreference. Row index ties the two together: label
 * order in the array must match the order of the seven flags read in getView and the indexes
 * written in the click handler. Each getView rereads the flags and rebinds the switch and its
 * listener, so a recycled row shows and writes the setting for its current position.
 */
package com.galrifen.qrscanner.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.utils.AppPreference

class SettingAdapter(context: Context) : BaseAdapter() {
    private val array: Array<String> = context.resources.getStringArray(R.array.setting_options)
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var preference: AppPreference = AppPreference(context)

    class ViewHolder {
        var textView: TextView? = null
        var cb: SwitchCompat? = null
    }

    override fun getCount(): Int {
        return array.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val viewHolder: ViewHolder

        // Has exactly seven entries, so a string array longer than seven makes
        // checkBoxState[position] throw. It is rebuilt on each call, so writes to it stay local to
        // one row's listener.
        val checkBoxState = booleanArrayOf(
            preference.enableBeep,
            preference.enableVibrate,
            preference.enableClipboard,
            preference.enableAuto,
            preference.enableBatchScan,
            preference.enableHistory,
            preference.enableFlash
        )

        // Inflated views keep their ViewHolder in the tag, so recycled views skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_setting, null)

            viewHolder = ViewHolder()
            viewHolder.textView = convertView.findViewById(R.id.text)
            viewHolder.cb = convertView.findViewById(R.id.checkbox)
            convertView.tag = viewHolder

        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.textView!!.text = array[position]
        viewHolder.cb?.isChecked = checkBoxState[position]
        viewHolder.cb?.setOnClickListener {
            checkBoxState[position] = (it as SwitchCompat).isChecked
            // A position past 6 updates the local array but writes no preference.
            when (position) {
                0 -> preference.enableBeep = checkBoxState[position]
                1 -> preference.enableVibrate = checkBoxState[position]
                2 -> preference.enableClipboard = checkBoxState[position]
                3 -> preference.enableAuto = checkBoxState[position]
                4 -> preference.enableBatchScan = checkBoxState[position]
                5 -> preference.enableHistory = checkBoxState[position]
                6 -> preference.enableFlash = checkBoxState[position]
            }
        }

        return convertView!!
    }
}
