/*
 * Lists the kinds of QR code that can be created. Each row pairs an icon from a fixed drawable
 * array with the label at the same index of the create_qr_option string array. Clicks and long
 * presses go to the RecyclerViewClickListener with the row position, leaving the listener to act
 * on that index.
 */
package com.galrifen.qrscanner.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener

class CreateAdapter(
    context: Context,
    private val recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<CreateAdapter.CustomViewHolder>() {

    private val mIcons: IntArray
    private val mTexts: Array<String>

    init {
        // Order matters: icon n must line up with entry n of create_qr_option. ic_email is used at
        // both index 1 and index 8.
        mIcons = intArrayOf(
            R.drawable.ic_address, R.drawable.ic_email, R.drawable.ic_product, R.drawable.ic_url,
            R.drawable.ic_text, R.drawable.ic_geo, R.drawable.ic_contact, R.drawable.ic_sms,
            R.drawable.ic_email, R.drawable.ic_wifi
        )

        mTexts = context.resources.getStringArray(R.array.create_qr_option)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_create_list, null)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.tv.text = mTexts[position]
        holder.iv.setImageResource(mIcons[position])

        holder.rl.setOnLongClickListener {
            // Passes the row's root view, not the clicked card, together with the position
            // captured at bind time.
            recyclerViewClickListener.onViewLongClicked(holder.itemView, position)
        }

        holder.rl.setOnClickListener {
            recyclerViewClickListener.onViewClicked(holder.itemView, position)
        }
    }

    override fun getItemCount(): Int {
        // The ten rows come from mIcons, so the string array needs at least ten entries or
        // onBindViewHolder throws.
        return mIcons.size
    }

    class CustomViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl: CardView = itemView.findViewById(R.id.rl)
        val iv: ImageView = itemView.findViewById(R.id.iv)
        val tv: TextView = itemView.findViewById(R.id.tv)
    }
}
