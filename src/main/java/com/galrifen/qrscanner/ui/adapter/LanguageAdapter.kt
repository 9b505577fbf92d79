/*
 * Shows each language name in a RecyclerView row with a flag, marks the row whose index equals the
 * saved preference position with a visible check box, and reports row taps to the supplied
 * listener with the row index. The adapter writes no preference itself. It reads the saved
 * position only while binding, so after that value changes the list must be rebound before the
 * check mark moves.
 */
package com.galrifen.qrscanner.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haipq.android.flagkit.FlagImageView
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils

class LanguageAdapter(
    private val context: Context,
    private val list: Array<String>,
    private val recyclerViewClickListener: RecyclerViewClickListener
) :
    RecyclerView.Adapter<LanguageAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_language, null)
        return CustomViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.name.text = list[position]

        // Rows 0 and 5 take fixed drawables. Every other row looks up AppUtils.langCode by the
        // same index, so that array needs an entry for each such position below list.size.
        if (position == 0)
            holder.ivFlag.setImageDrawable(context.resources.getDrawable(R.drawable.ic_english))
        else if (position == 5)
            holder.ivFlag.setImageDrawable(context.resources.getDrawable(R.drawable.ic_hindi))
        else
            holder.ivFlag.setCountryCode(AppUtils.langCode[position])

        // A new AppPreference is built on each bind, so the mark follows the stored index at bind
        // time. A stored value outside 0 until list.size marks no row.
        if (AppPreference(context).position == position)
            holder.cb.visibility = View.VISIBLE
        else
            holder.cb.visibility = View.GONE

        // The position is captured at bind time and passed to the listener unchanged.
        holder.rl.setOnClickListener {
            recyclerViewClickListener.onViewClicked(it, position)
        }

    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val ivFlag: FlagImageView = itemView.findViewById(R.id.iv)
        val rl: RelativeLayout = itemView.findViewById(R.id.rl)
        val cb: CheckBox = itemView.findViewById(R.id.cb)
    }
}
