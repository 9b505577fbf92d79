/*
 * Shows batch-scan results as cards in a RecyclerView. Each card is bound from a QRModel with its
 * result type, bracketed content and formatted time. Taps and long presses on a card are passed,
 * with the row position, to the supplied RecyclerViewClickListener, which decides what they do.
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
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.utils.AppUtils

/**
 * The row count comes from listCount, not from list, so listCount must not exceed list.size or
 * getItem throws IndexOutOfBoundsException during binding.
 */
class BatchScanAdapter(
    context: Context,
    private val list: ArrayList<QRModel>,
    private val recyclerViewClickListener: RecyclerViewClickListener,
    private val listCount: Int
) : RecyclerView.Adapter<BatchScanAdapter.CustomViewHolder>() {

    fun getItem(position: Int) : QRModel {
        return list[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_batch_list, null)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val qrModel = getItem(position)

        holder.updateData(qrModel)

        // Both listeners capture the position at bind time, so if rows shift without a rebind,
        // callbacks report the old index.
        holder.rl.setOnClickListener { v -> recyclerViewClickListener.onViewClicked(v, position) }

        holder.rl.setOnLongClickListener { v -> recyclerViewClickListener.onViewLongClicked(v, position) }
    }

    override fun getItemCount(): Int {
        return listCount
    }

    class CustomViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl: CardView = itemView.findViewById(R.id.rl)
        private val iv: ImageView = itemView.findViewById(R.id.iv)
        private val tvType: TextView = itemView.findViewById(R.id.tvType)
        private val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)

        fun updateData(qrModel: QRModel) {
            tvType.text = qrModel.qrResultType
            // Content is wrapped in brackets, so "abc" shows as "(abc)".
            tvContent.text = "(" + qrModel.qrContent + ")"
            tvDate.text = AppUtils.getDate(qrModel.qrTime)
        }
    }
}
