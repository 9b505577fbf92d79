/*
 * Lists saved QR records from QRRepository in a vertical list, filtered by a spinner, and lets the
 * user share or delete checked items from a button bar. Repository LiveData is stored in
 * shownList, and its observer either builds a new HistoryAdapter or updates the current one in
 * place. Check states live in the adapter, and the share and delete handlers read them before
 * calling removeAllSelected, which resets the spinner, hides the bar, clears the adapter's
 * selection and rebuilds the options menu. Every repository and view call is null-safe, so nothing
 * loads until setUpViewData has created qrRepository.
 */
package com.galrifen.qrscanner.ui.fragment

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseFragment
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.adapter.HistoryAdapter
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.ui.viewmodel.MainFragmentViewModel
import com.galrifen.qrscanner.utils.AppUtils
import com.galrifen.qrscanner.utils.Constants

import java.io.File
import java.util.ArrayList

class HistoryFragment : BaseFragment<MainFragmentViewModel>(), RecyclerViewClickListener,
    AdapterView.OnItemSelectedListener {
    var mContext: Context? = null

    private var spinner: Spinner? = null
    private var mRecyclerView: RecyclerView? = null
    private var noHistory: TextView? = null


    /**
     * Stays null until setUpViewData, and until then every query through it is skipped.
     */
    var qrRepository: QRRepository? = null
    /**
     * fetchHistoryList replaces this on each non-empty emission, while setFilterData reuses it
     * when it exists.
     */
    var historyAdapter: HistoryAdapter? = null
    /** The one query the list follows; a new one replaces its observers. */
    private var shownList: LiveData<List<QRModel>>? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mContext == null) {
            mContext = context
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_history
    }

    override fun initViews(view: View) {
        spinner = view.findViewById(R.id.spinner)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        noHistory = view.findViewById(R.id.noHistory)
        ll = view.findViewById(R.id.ll)
        btnShare = view.findViewById(R.id.btnShare)
        btnDelete = view.findViewById(R.id.btnDelete)
        btnShare?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Constants.logGAEvents(mContext!!, "HISTORY_SHARE")
                val qrModels: ArrayList<QRModel> = ArrayList()
                // The adapter's button flag is cleared before the checked items are read.
                historyAdapter?.setBtnVisible(false)
                // Collect the checked items, walking the list from the end
                for (i in historyAdapter!!.itemCount - 1 downTo 0) {
                    var item: QRModel? = null
                    // Comparing with true means a missing or null check state counts as unchecked.
                    if (historyAdapter != null && historyAdapter!!.mCheckStates?.get(i) == true) {
                        item =
                            if (historyAdapter != null) historyAdapter!!.getItem(i) else null
                        // This throws if getItem returns null for a checked position.
                        qrModels.add(item!!)

                    }
                }
                // The selection is reset before sharing, which is fine because qrModels already
                // holds the chosen items.
                removeAllSelected()
                // This is called even when nothing was checked, in which case it gets an empty
                // list.
                AppUtils.shareMultipleFiles(mContext!!, qrModels)
            }
        })
        btnDelete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Constants.logGAEvents(mContext!!, "HISTORY_DELETE")
                // The dialog opens only when the adapter's button flag is set and getDeleteLists
                // is non-empty, yet the loop below picks items by mCheckStates rather than by that
                // list.
                if (historyAdapter?.getBtnVisible() == true && historyAdapter?.getDeleteLists() != null && historyAdapter?.getDeleteLists()!!.size > 0) {
                    val builder = AlertDialog.Builder(mContext!!)
                    builder.setTitle(resources.getString(R.string.delete_image))
                    builder.setMessage(resources.getString(R.string.photo_delete_msg))
                        .setPositiveButton(
                            resources.getString(R.string.yes),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    historyAdapter?.setBtnVisible(false)
                                    // Delete the image file and the record of every checked item
                                    for (i in historyAdapter!!.itemCount - 1 downTo 0) {
                                        var item: QRModel? = null
                                        if (historyAdapter != null && historyAdapter!!.mCheckStates?.get(
                                                i
                                            ) == true
                                        ) {
                                            item =
                                                if (historyAdapter != null) historyAdapter!!.getItem(
                                                    i
                                                ) else null
                                            // The file path is the string form of qrBitmap, and
                                            // the file is removed only if it exists, while the
                                            // repository record is deleted either way.
                                            val delFile = File(item?.qrBitmap.toString())
                                            if (delFile.exists()) {
                                                delFile.delete()
                                            }
                                            qrRepository?.deleteQR(item!!)
                                            // The adapter is refreshed once for every deleted
                                            // item, not once after the loop.
                                            historyAdapter?.notifyDataSetChanged()
                                        }
                                    }
                                    // The confirmation toast and the selection reset run after the
                                    // loop, whether or not any item matched.
                                    val toastMsg =
                                        resources.getString(R.string.image_delete)
                                    showToastMsg(toastMsg)
                                    removeAllSelected()
                                }
                            })
                        .setNegativeButton(resources.getString(R.string.no)
                        ) { dialog, which -> dialog.cancel() }
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    val toastMsg = resources.getString(R.string.please_select_image)
                    showToastMsg(toastMsg)
                }
            }
        })
    }

    /**
     * The repository must be created first, because fetchHistoryList and every filter query go
     * through it.
     */
    override fun setUpViewData() {
        qrRepository = QRRepository(mContext!!)

        mRecyclerView?.let {
            it.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        }
        // The spinner positions come from R.array.item_filter, and setListFromFilter maps
        // positions 0 to 2 onto repository queries.
        val spinnerArrayAdapter = ArrayAdapter(
            mContext!!,
            R.layout.spinner,
            resources.getStringArray(R.array.item_filter)
        )
        spinner?.let {
            it.adapter = spinnerArrayAdapter
        }
        spinner?.let {
            it.onItemSelectedListener = this
        }
        fetchHistoryList()
        // Any local broadcast with action ACTION_REFRESH_RECEIVER reloads the list under the
        // chosen filter. The receiver is removed in onDestroyView.
        mContext?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(mMessageReceiver, IntentFilter("ACTION_REFRESH_RECEIVER"))
        }
    }

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the spinner is gone, the refresh falls back to position 0, which shows all
            // records.
            setListFromFilter(spinner?.selectedItemPosition ?: 0)
        }
    }

    /**
     * The observer is tied to viewLifecycleOwner, so this must only run while the fragment has a
     * view.
     */
    private fun fetchHistoryList() {
        // Removing the observers of the previous query first keeps only one query driving the
        // list.
        shownList?.removeObservers(viewLifecycleOwner)
        // also stores the new LiveData in shownList before it is observed, so the next query can
        // detach it.
        qrRepository?.getAllQR()?.also { shownList = it }?.observe(viewLifecycleOwner) { it ->
            println("ScanFragment.setUpViewData ${it?.size}")
            // The emitted list is cast to ArrayList, which throws if the LiveData holds another
            // List type.
            if (it.size > 0) {
                noHistory?.let { it.visibility = View.GONE }
                // Each non-empty emission builds a fresh adapter, which drops the check states of
                // the old one.
                historyAdapter = HistoryAdapter(mContext!!, it as ArrayList<QRModel>, this)
                mRecyclerView?.let { it.adapter = historyAdapter }
            } else {
                // This branch hides the list but never sets it back to VISIBLE, and only
                // setFilterData does that.
                noHistory?.let { it.visibility = View.VISIBLE }
                mRecyclerView?.let { it.visibility = View.GONE }
            }
        }
    }


    override fun onViewClicked(view: View?, position: Int) {
        // Without an adapter the tap does nothing, and otherwise the item at that position opens
        // the result page with false as the second argument.
        val qrModel = if (historyAdapter != null) historyAdapter!!.getItem(position) else null
        qrModel?.let {
            (mContext as MainActivity).showScanResultPage(it, false)
        }
    }

    /**
     * These are declared here but assigned in initViews, and ll is the bar that holds the share
     * and delete buttons.
     */
    private var ll: LinearLayout? = null
    private var btnShare: MaterialButton? = null
    private var btnDelete: MaterialButton? = null
    /**
     * A long press only shows the button bar, and returning false reports the press as not
     * consumed.
     */
    override fun onViewLongClicked(view: View?, position: Int): Boolean {
        ll?.let {
            it.visibility = View.VISIBLE
        }
        return false
    }

    /**
     * This mirrors the adapter's button flag and is false when no adapter exists yet.
     */
    fun showDeleteBtn(): Boolean {
        return if (historyAdapter != null) historyAdapter!!.getBtnVisible() else false
    }

    fun removeAllSelected() {
        // If another filter was selected, changing the spinner back to 0 reaches onItemSelected
        // and switches the list back to all records.
        spinner?.let {
            it.setSelection(0)
        }
        ll?.let {
            it.visibility = View.GONE
        }
        historyAdapter?.removeAllSelected()
        // Asks the host activity to rebuild its options menu once the selection is cleared.
        activity?.invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in setUpViewData, using the same stored context, so
        // broadcasts stop once the view is gone.
        mContext?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(mMessageReceiver) }
    }

    override fun onDestroy() {
        super.onDestroy()
        println("HistoryFragment.onDestroy")
    }

    /**
     * A new filter choice goes straight to setListFromFilter, with the same position the spinner
     * shows.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        setListFromFilter(position)
    }

    /**
     * Positions follow R.array.item_filter: 0 is all, 1 is favourites, 2 is ascending. Any other
     * position is ignored. Each selection replaces the observer of the one before.
     */
    private fun setListFromFilter(position: Int) {
        shownList?.removeObservers(viewLifecycleOwner)
        when (position) {
            0 -> qrRepository?.getAllQR()?.also { shownList = it }?.observe(viewLifecycleOwner) {
                setFilterData(it as ArrayList<QRModel>)
            }
            1 -> qrRepository?.getFavouriteQR()?.also { shownList = it }?.observe(viewLifecycleOwner) {
                setFilterData(it as ArrayList<QRModel>)
            }
            2 -> qrRepository?.getAscendingQR()?.also { shownList = it }?.observe(viewLifecycleOwner) {
                setFilterData(it as ArrayList<QRModel>)
            }
        }
    }

    private fun setFilterData(historyList: ArrayList<QRModel>?) {
        // A null list throws here. The existing adapter is updated in place, and with no adapter
        // yet one is made over the list.
        if (historyList?.size!! > 0) {
            noHistory?.let { it.visibility = View.GONE }
            mRecyclerView?.let { it.visibility = View.VISIBLE }
            if (historyAdapter == null) {
                historyAdapter = HistoryAdapter(mContext!!, historyList, this)
                mRecyclerView?.adapter = historyAdapter
            } else {
                // An existing adapter gets the new list in place, so the RecyclerView keeps the
                // same adapter.
                historyAdapter?.updateListFromFilter(historyList)
            }
        } else {
            noHistory?.let { it.visibility = View.VISIBLE }
            mRecyclerView?.let { it.visibility = View.GONE }
        }
    }

    /**
     * With no selection, the list under the last filter stays as it is.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
