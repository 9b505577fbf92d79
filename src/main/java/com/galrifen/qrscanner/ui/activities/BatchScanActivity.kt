/*
 * Shows the stored QR records in a vertical list under a toolbar with an up arrow and a banner ad.
 * initializeViews reads a count from the launching intent, builds the repository and layout
 * manager, then subscribes to the repository's live list. Each emission either rebuilds the
 * adapter or hides the list when it is empty. A tap on a row looks the record up through the
 * current adapter and opens the scan result page for it.
 */
package com.galrifen.qrscanner.ui.activities

import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.adapter.BatchScanAdapter
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel

class BatchScanActivity : BaseActivity<MainActivityViewModel>(), RecyclerViewClickListener {
    private var mToolbar: MaterialToolbar? = null
    /**
     * Passed unchanged to every adapter built in fetchBatchScanList; it stays 0 when the launching
     * intent has no countBatchScan extra.
     */
    private var countBatchScan = 0
    private var mRecyclerView: RecyclerView? = null
    private var qrRepository: QRRepository? = null
    private var batchScanAdapter: BatchScanAdapter? = null


    override fun getLayoutResource(): Int = R.layout.activity_batch_scan

    override fun initializeViews() {
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        mRecyclerView = findViewById(R.id.mRecyclerView)
        countBatchScan = intent.getIntExtra("countBatchScan", 0)
        // Must exist before fetchBatchScanList runs, since the safe call there would otherwise
        // skip the subscription and the list would never fill.
        qrRepository = QRRepository(this)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView?.layoutManager = layoutManager

        fetchBatchScanList()

        findViewById<LinearLayout>(R.id.adsBanner).addView(getBannerAds())

    }

    private fun fetchBatchScanList() {
        // This activity is the lifecycle owner of the subscription. Every change builds a fresh
        // adapter, which is why taps read from batchScanAdapter rather than from a kept list.
        qrRepository?.getAllQR()
                ?.observe(this, Observer<List<QRModel>?> { qrModelList ->
                    if (qrModelList?.size!! > 0) {
                        mRecyclerView?.visibility = View.VISIBLE
                        batchScanAdapter = BatchScanAdapter(this@BatchScanActivity, qrModelList as ArrayList<QRModel>, this, countBatchScan)
                        mRecyclerView?.adapter = batchScanAdapter
                    } else {
                        mRecyclerView?.visibility = View.GONE
                    }
                })
    }

    override fun onViewClicked(view: View?, position: Int) {
        // Null until a non-empty list has arrived, in which case the tap is ignored.
        val qrModel = batchScanAdapter?.getItem(position)
        if (qrModel != null) showScanResultPage(qrModel, true)
    }

    override fun onViewLongClicked(view: View?, position: Int): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
