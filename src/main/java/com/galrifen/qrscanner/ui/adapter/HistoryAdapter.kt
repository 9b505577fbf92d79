/*
 * Shows scan history with native ad rows mixed in for users who have not purchased. Placeholder
 * QRModel entries are inserted into the shared list at the indices getItemViewType reports as ads,
 * so list indices match adapter positions. A long press turns on select mode, which swaps each
 * row's favourite button for a checkbox. Ticks are mirrored into mCheckStates by position and into
 * deleteLists by model. Favourite toggles are written straight to QRRepository. Callers read
 * deleteLists, then call removeAllSelected or updateListFromFilter to reset the selection.
 */
package com.galrifen.qrscanner.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.utils.AppUtils

import engine.app.server.v2.Slave

class HistoryAdapter(
    private val context: Context,
    private val list: ArrayList<QRModel>,
    private val recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<HistoryAdapter.CustomViewHolder>() {

    private var itemADS = 0
    private val itemVIEW = 1

    private var btnVisible = false
    private var deleteLists: ArrayList<QRModel> = ArrayList()

    /**
     * Holds one flag per position, placeholders included. It is rebuilt together with the list in
     * init and updateListFromFilter, so its indices line up with positions.
     */
    var mCheckStates: BooleanArray
        private set

    val qrRepository = QRRepository(context)

    init {
        addDummyData(list)
        mCheckStates = BooleanArray(list.size)
    }

    fun getItem(position: Int) : QRModel {
        return list[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_qr_list, null)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        when (holder.itemViewType) {
            itemVIEW -> {
                holder.rl.visibility = View.VISIBLE
                holder.adsNative.visibility = View.GONE

                val qrModel = getItem(position)
                holder.updateData(qrModel)

                // Restores the tick from mCheckStates, because a recycled holder keeps the
                // previous row's checkbox state.
                holder.checkBox.isChecked = mCheckStates[position]

                if (btnVisible) {
                    holder.ivFav.visibility = View.GONE
                    holder.checkBox.visibility = View.VISIBLE
                } else {
                    btnVisible = false
                    holder.ivFav.visibility = View.VISIBLE
                    holder.checkBox.visibility = View.GONE
                }

                // Position and qrModel are captured at bind time. deleteLists holds model
                // references, so remove depends on QRModel equality to find the entry.
                holder.checkBox.setOnClickListener { v ->
                    val cb = v as CheckBox
                    mCheckStates[position] = cb.isChecked

                    if (cb.isChecked) {
                        deleteLists.add(qrModel)
                    } else {
                        deleteLists.remove(qrModel)
                    }
                }

                holder.rl.setOnClickListener { v ->
                    if (btnVisible) {
                        holder.checkBox.performClick()
                    } else {
                        recyclerViewClickListener.onViewClicked(v, position)
                    }
                }

                // A long press enters select mode and ticks this row. The contains check stops a
                // repeated long press from adding the same model twice, and notifyDataSetChanged
                // rebinds the rows so they all show checkboxes.
                holder.rl.setOnLongClickListener { v ->
                    btnVisible = true
                    mCheckStates[position] = true

                    if (mCheckStates[position]) {
                        if (!deleteLists.contains(qrModel)) deleteLists.add(qrModel)
                    } else {
                        deleteLists.remove(qrModel)
                    }

                    notifyDataSetChanged()

                    recyclerViewClickListener.onViewLongClicked(v, position)
                }

                // Flips the favourite flag on the shared model, saves it, then rebinds so the
                // selected state of ivFav follows. The toast appears only when adding, and context
                // must be a MainActivity.
                holder.ivFav.setOnClickListener { v ->
                    run {
                        if(qrModel.isFavourite)
                            qrModel.isFavourite = false
                        else {
                            qrModel.isFavourite = true
                            (context as MainActivity).showToastMsg(context.getString(R.string.add_to_fav))
                        }

                        qrRepository.updateQR(qrModel)

                        notifyDataSetChanged()
                    }
                }
            }

            itemADS -> {
                // The card is hidden, and any earlier ad is cleared from adsNative before the
                // medium native ad view from MainActivity is added.
                if (!Slave.hasPurchased(context)) {
                    holder.rl.visibility = View.GONE

                    holder.adsNative.visibility = View.VISIBLE
                    holder.adsNative.removeAllViews()
                    holder.adsNative.addView((context as MainActivity).getNativeAdsMedium())
                }
            }
        }
    }

    /**
     * Includes placeholder rows, so while ads show, the count is higher than the number of saved
     * scans.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    fun getBtnVisible(): Boolean {
        return btnVisible
    }

    fun setBtnVisible(btnVisible: Boolean) {
        this.btnVisible = btnVisible
    }

    fun getDeleteLists(): ArrayList<QRModel> {
        return deleteLists
    }

    /**
     * Leaves select mode and unticks every row; the rebind hides the checkboxes again.
     */
    fun removeAllSelected() {
        btnVisible = false
        deleteLists.clear()

        for (j in 0 until getItemCount()) {
            if (mCheckStates[j]) {
                mCheckStates[j] = false
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Replaces the contents of the list passed to the constructor, so the caller's ArrayList
     * changes too. It then re-adds placeholders and resets the selection.
     */
    fun updateListFromFilter(tempList: ArrayList<QRModel>) {
        btnVisible = false
        deleteLists.clear()
        list.clear()
        list.addAll(tempList)
        addDummyData(list)
        mCheckStates = BooleanArray(list.size)
        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        if (!Slave.hasPurchased(context)) {
            // Ads sit at position 2 and at every multiple of 9 from 18 on: 2, 18, 27, 36 and so
            // on.
            if (position == 2 || (position % 9 == 0 && position > 9))
                return itemADS
        }

        return itemVIEW
    }


    /**
     * Inserts at the same indices getItemViewType treats as ads. The loop runs over the growing
     * size: with 26 items, placeholders land at 2, 18 and 27, giving 29.
     */
    private fun addDummyData(list: ArrayList<QRModel>) {
        if (!Slave.hasPurchased(context)) {

            var i = 0

            while (i < list.size) {
                if (i == 2 || (i % 9 == 0 && i > 9))
                    list.add(i, getDummyApp())
                i++
            }
        }
    }

    /**
     * Placeholder with "demo" in every text field. Its position is reported as an ad, so these
     * values are not bound to the text views.
     */
    private fun getDummyApp(): QRModel {
        val model = QRModel()

        model.qrFormat = "demo"
        model.qrBitmap = "demo"
        model.qrContent = "demo"
        model.qrResultText = "demo"
        model.qrResultType = "demo"
        model.isFavourite = false

        return model
    }

    class CustomViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adsNative: LinearLayout = itemView.findViewById(R.id.adsNative)
        val rl: CardView = itemView.findViewById(R.id.rl)
        private val iv: ImageView = itemView.findViewById(R.id.iv)
        private val tvType: TextView = itemView.findViewById(R.id.tvType)
        private val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val ivFav: ImageButton = itemView.findViewById(R.id.ivFav)

        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

        fun updateData(qrModel: QRModel) {
            tvType.text = qrModel.qrResultType
            tvContent.text = "(" + qrModel.qrContent + ")"
            tvDate.text = AppUtils.getDate(qrModel.qrTime)
            ivFav.isSelected = qrModel.isFavourite
            // A null result type is passed as an empty string when choosing the image.
            iv.setImageResource(AppUtils.getQRImageType(qrModel.qrResultType ?: ""))
        }
    }
}
