/*
 * Shared base for fragments: it inflates the subclass's layout, then calls initViews and
 * setUpViewData in that order once the view exists. It also offers helpers to check for a camera
 * flash, pick an image from the gallery, tint an ImageView and show toasts. decodeQRImage reads a
 * picked image through ZXing and returns the decoded Result or null, and getResultType turns a
 * Result into a short label.
 */
package com.galrifen.qrscanner.base

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment

import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.common.HybridBinarizer

import java.io.FileNotFoundException

abstract class BaseFragment<T : BaseViewModel> : Fragment() {

    private val mTAG = "BaseFragment"
     /**
      * Request code for the gallery chooser, so the picked image comes back to onActivityResult
      * under 1011.
      */
     val mImageRequest=1011

    protected abstract fun getLayoutResource(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is inflated without being attached to the container; the fragment manager
        // attaches it later.
        return inflater.inflate(getLayoutResource(), container, false)
    }

    protected abstract fun initViews(rootView: View)  // UI setup such as click listeners and adapters
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
        setUpViewData()
    }

    protected abstract fun setUpViewData()  // setup not related to UI


    fun hasFlash(): Boolean {
        // Returns false both when the device has no flash and when the package manager cannot be
        // reached.
        return this.requireActivity().applicationContext?.packageManager
            ?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) == true
    }

    fun pickImageFromGallery() {
        //Create an Intent with action as ACTION_GET_CONTENT
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            mImageRequest
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showToastMsg(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * The color argument is a color resource id, turned into a color value through ContextCompat
     * before it is applied as the tint.
     */
    fun ImageView.setTint(color: Int) {
        val mycolor = ContextCompat.getColor(context, color)
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(mycolor)
        )
    }


    /**
     * The image is decoded to a bitmap and its ARGB pixels are copied into an array of width times
     * height entries, for example 800,000 ints for 1000 by 800. The bitmap is then recycled and
     * the pixels are run through a HybridBinarizer for MultiFormatReader. The method returns null
     * when the file is missing, the stream or bitmap cannot be read, or no code is found. Checksum
     * and format errors from decode are not caught and reach the caller.
     */
    open  fun decodeQRImage(activity: Activity, selectedimg: Uri): Result? {
        try {
            val decodestream = activity.contentResolver.openInputStream(selectedimg)
            val bMap = decodestream?.use { BitmapFactory.decodeStream(it) }

            if (bMap != null) {
                val width = bMap.width
                val height = bMap.height
                val pixels = IntArray(bMap.width * bMap.height)
                bMap.getPixels(pixels, 0, width, 0, 0, width, height)
                bMap.recycle()
                val source: LuminanceSource = RGBLuminanceSource(width, height, pixels)
                val bitmap = BinaryBitmap(HybridBinarizer(source))
                val reader: Reader = MultiFormatReader()
                try {
                    return reader.decode(bitmap)
                } catch (e: NotFoundException) {
                    println("ScanFragment.decodeQRImage NotFoundException " + e.message)
                }
            }

        } catch (e: FileNotFoundException) {
            println("ScanFragment.decodeQRImage FileNotFoundException " + e.message)
        }
        return null
    }

    /**
     * ZXing's ResultParser sorts the raw text into a type, which this maps to a label; TEL becomes
     * "Contact", and every type not listed, plain text included, becomes "Text".
     */
    fun getResultType(result: Result): String {
        val parsedResult = ResultParser.parseResult(result)
        return when (parsedResult.type) {
            ParsedResultType.TEL -> "Contact"
            ParsedResultType.CALENDAR -> "Calendar"
            ParsedResultType.GEO -> "GEO"
            ParsedResultType.EMAIL_ADDRESS -> "Email"
            ParsedResultType.ADDRESSBOOK -> "Address"
            ParsedResultType.SMS -> "SMS"
            ParsedResultType.URI -> "URL"
            ParsedResultType.PRODUCT -> "Product"
            ParsedResultType.WIFI -> "WIFI"
            ParsedResultType.VIN -> "VIN"
            ParsedResultType.ISBN -> "ISBN"
            else -> "Text"
        }
    }

}
