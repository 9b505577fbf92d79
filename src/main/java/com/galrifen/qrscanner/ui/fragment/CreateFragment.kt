/*
 * Shows a two-column grid of create options, and a tap on an option asks MainActivity to open the
 * create page for that option's position. The context is captured in onAttach and later used to
 * build the grid layout and the CreateAdapter. setUpViewData depends on initViews having found the
 * RecyclerView first, because otherwise its null-safe calls quietly skip the layout manager and
 * the adapter.
 */
package com.galrifen.qrscanner.ui.fragment

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseFragment
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.adapter.CreateAdapter
import com.galrifen.qrscanner.ui.listener.RecyclerViewClickListener
import com.galrifen.qrscanner.ui.viewmodel.MainFragmentViewModel

class CreateFragment : BaseFragment<MainFragmentViewModel>(), RecyclerViewClickListener {
    private var mRecyclerView: RecyclerView? = null
    private var mContext: Context? = null


    private var createAdapter: CreateAdapter? = null
    /**
     * Only the first attach stores a context, so a later attach with another context leaves
     * mContext unchanged.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mContext == null) {
            mContext = context
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_create
    }

    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
    }

    override fun setUpViewData() {
        mRecyclerView?.let { it.layoutManager = GridLayoutManager(mContext, 2) }
        // mContext!! throws if this runs before onAttach has stored a context.
        createAdapter = CreateAdapter(mContext!!, this)
        mRecyclerView?.let { it.adapter = createAdapter }
    }

    /**
     * The position is passed on unchanged, and the cast throws if the host is not a MainActivity.
     */
    override fun onViewClicked(view: View?, position: Int) {
        (context as MainActivity).showCreateQRPage(position)
    }

    /**
     * Returning true reports the long press as handled, and nothing else happens.
     */
    override fun onViewLongClicked(view: View?, position: Int): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
