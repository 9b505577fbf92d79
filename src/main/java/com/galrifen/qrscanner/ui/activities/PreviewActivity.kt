/*
 * Shows a bitmap decoded from the file path in the "previewImage" extra, under a toolbar whose up
 * arrow finishes the activity.
 */
package com.galrifen.qrscanner.ui.activities

import android.graphics.BitmapFactory
import android.view.MenuItem
import android.widget.ImageView

import com.google.android.material.appbar.MaterialToolbar
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel

/**
 * Shows the saved code image whose path comes in the "previewImage" extra.
 */
class PreviewActivity : BaseActivity<MainActivityViewModel>() {

    override fun getLayoutResource(): Int = R.layout.activity_preview

    override fun initializeViews() {
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.mToolbar))
        // The non-null assertion holds only because setSupportActionBar ran on the line above;
        // swapping the two lines would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // decodeFile gives null when the file can't be decoded, and setImageBitmap(null) then
        // leaves the view empty.
        findViewById<ImageView>(R.id.iv).setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("previewImage")))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
