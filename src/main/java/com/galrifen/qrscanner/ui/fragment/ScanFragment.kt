/*
 * Runs a continuous camera barcode scanner and turns each new decode, whether from the live camera
 * or a picked gallery image, into a QRModel. The model may be stored in history, and then
 * MainActivity either opens a result page or, in batch mode, shows a counting toast. Scanning is
 * started and stopped both by setUserVisibleHint and by onResume/onPause, so it runs only while
 * the fragment is visible, and on resume only when camera and storage permissions are granted.
 * setUpViewData must run before onResume, because getValueFromPref reads the lateinit
 * appPreference and reapplies the torch, batch and beep settings on every resume.
 */
package com.galrifen.qrscanner.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.google.zxing.client.result.ResultParser
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseFragment
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.ui.viewmodel.MainFragmentViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils
import com.galrifen.qrscanner.utils.Constants

class ScanFragment :
    BaseFragment<MainFragmentViewModel>(), DecoratedBarcodeView.TorchListener,
    View.OnClickListener {

    private var barcodeScannerView: DecoratedBarcodeView? = null
    private var capture: CaptureManager? = null
    private var beepManager: BeepManager? = null

    /**
     * Read from the activity intent in setUpViewData. onClick uses it only to decide which
     * scanning mode to ask MainActivity for.
     */
    private var cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK
    /**
     * Mirrors the last setUserVisibleHint value, and onResume restarts decoding only while it is
     * true.
     */
    private var isVisibleToUser = false
    /**
     * Kept from the first onAttach and never replaced. Many calls force-unwrap it, so they rely on
     * the fragment having been attached.
     */
    private var mContext: Context? = null

    /**
     * Toggled by the flash button, but overwritten from preferences on every resume.
     */
    private var isFlashOn = false
    private var isBatchScan = false
    private var isBeep = false
    private var isVibrate = false
    private var isAddToHistory = false

    private lateinit var appPreference: AppPreference
    private var qrRepository: QRRepository? = null

    /**
     * Counts the scans accepted in batch mode since the last pause. onPause resets it, so the
     * toast counter starts again at 1 after each pause.
     */
    private var count: Int = 0
    /**
     * Text of the last accepted scan, empty at first. Gallery decodes also set it, so a camera
     * scan of the same code right afterwards is rejected as a duplicate.
     */
    private var lastText: String = ""

    private var featureReverse: LinearLayout? = null
    private var featureFlash: LinearLayout? = null
    private var featureGallery: LinearLayout? = null
    private var featureBatch: LinearLayout? = null
    private var ivFlash: ImageView? = null
    private var ivBatch: ImageView? = null

    private val callback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            // A null text, or a repeat of the previous accepted text, shows a toast and saves
            // nothing. For example, scanning A, A, B stores only A and B.
            if (result.text == null || result.text == lastText) {
                // Prevent duplicate scans
                val message = resources.getString(R.string.duplicate_prevent_text)
                showToastMsg(message)
                return
            }

            lastText = result.text

            beepManager!!.playBeepSoundAndVibrate()
            barcodeScannerView!!.setStatusText(result.text)

            val qr = QRModel()
            // Draws the detected result points in yellow onto the captured frame before saving it.
            // The model keeps only the saved file path.
            val bitmap = result.getBitmapWithResultPoints(Color.YELLOW)
            val imagePath = AppUtils.saveImage(mContext!!, bitmap)
            // qrContent holds the parsed-result string, while qrResultText further down holds the
            // raw Result's toString.
            qr.qrContent = ResultParser.parseResult(result.result).toString()
            qr.qrFormat = result.barcodeFormat.toString()
            qr.qrTime = System.currentTimeMillis()
            qr.qrResultType = getResultType(result.result)
            qr.qrResultText = result.result.toString()
            qr.qrBitmap = imagePath
            qr.isFavourite = false

            if (isAddToHistory) {
                qrRepository?.insertQR(qr)
                AppUtils.refreshLocalBroadcast(mContext!!)
            }

            // In single mode the result page opens. In batch mode the counter grows and the camera
            // stays active for the next code.
            if (!isBatchScan) {
                (mContext as MainActivity).showScanResultPage(qr, true)
                val message = resources.getString(R.string.qr_created_successfully)
                showToastMsg(message)
            } else {
                count++

                (mContext as MainActivity).showCustomToast(count, ResultParser.parseResult(result.result).toString())
            }
        }

        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the first context is kept; later attaches leave it unchanged.
        if (mContext == null) {
            mContext = context
        }
    }

    /**
     * Visibility changes from a pager start or stop decoding. The null-checked calls do nothing
     * before initViews, and unlike onResume there is no permission check here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            barcodeScannerView?.decodeContinuous(callback)
            barcodeScannerView?.resume()
            capture?.onResume()
        } else {
            barcodeScannerView?.pause()
            capture?.onPause()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture?.onSaveInstanceState(outState)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_scan
    }

    override fun initViews(view: View) {
        barcodeScannerView = view.findViewById(R.id.zxing_barcode_scanner)
        featureReverse = view.findViewById(R.id.ll_flip_camera)
        featureFlash = view.findViewById(R.id.ll_flash)
        featureGallery = view.findViewById(R.id.ll_gallery)
        featureBatch = view.findViewById(R.id.ll_batch)

        ivFlash = view.findViewById(R.id.iv_flash)
        ivBatch = view.findViewById(R.id.iv_batch)
    }

    override fun setUpViewData() {
        appPreference = AppPreference(mContext!!)
        qrRepository = QRRepository(mContext!!)

        // CaptureManager binds to the activity and the scanner view; this fragment forwards its
        // resume, pause, save and destroy calls to it.
        capture = CaptureManager(activity, barcodeScannerView)
        barcodeScannerView?.setTorchListener(this)

        beepManager = BeepManager(activity)

        // Scanner settings come from the hosting activity's intent. The camera id comes from its
        // SCAN_CAMERA_ID extra and defaults to the back camera.
        barcodeScannerView?.initializeFromIntent(activity?.intent)
        cameraFacing = activity?.intent?.getIntExtra("SCAN_CAMERA_ID", Camera.CameraInfo.CAMERA_FACING_BACK)!!

        // The flash button is hidden when hasFlash reports no flash, so its click branch cannot be
        // reached.
        if (!hasFlash()) {
            featureFlash?.visibility = View.GONE
        }

        featureReverse?.setOnClickListener(this)
        featureFlash?.setOnClickListener(this)
        featureGallery?.setOnClickListener(this)
        featureBatch?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Both checks must pass before decoding restarts, so a fragment hidden in a pager stays
        // paused.
        if (isVisibleToUser && checkPermissions()) {
            barcodeScannerView?.decodeContinuous(callback)
            barcodeScannerView?.resume()
            capture?.onResume()
        }

        // Runs on every resume whether or not scanning restarted, so flash and batch toggles made
        // before a pause revert to the stored preferences.
        getValueFromPref()
    }

    override fun onPause() {
        super.onPause()

        // Resetting here restarts the batch count for the next session.
        count = 0

        barcodeScannerView?.pause()
        capture?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture?.onDestroy()
    }

    /**
     * Called through the torch listener registered in setUpViewData; the icon turns yellow when
     * the torch is on and white when it is off.
     */
    override fun onTorchOn() {
        ivFlash?.let {
            it.setTint(R.color.yellow)
        }
    }

    override fun onTorchOff() {
        ivFlash?.let {
            it.setTint(R.color.white)
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id

        if (id != null && id == R.id.ll_flip_camera) {
            Constants.logGAEvents(mContext!!, "DASHBOARD_REVERSE_CAMERA")
            // The camera is not switched here. MainActivity is asked for the opposite facing to
            // the one read from the intent.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                (context as MainActivity).showFrontScanning()
            } else {
                (context as MainActivity).showBackScanning()
            }

            val message = resources.getString(R.string.switching_camera)
            showToastMsg(message)
        } else if (id != null && id == R.id.ll_flash) {
            Constants.logGAEvents(mContext!!, "DASHBOARD_FLASH")
            // Only the local flag and the torch change. The icon tint follows through onTorchOn
            // and onTorchOff.
            if (!isFlashOn) {
                isFlashOn = true
                barcodeScannerView?.setTorchOn()
            } else {
                isFlashOn = false
                barcodeScannerView?.setTorchOff()
            }
        } else if (id != null && id == R.id.ll_gallery) {
            Constants.logGAEvents(mContext!!, "DASHBOARD_SCAN_FROM_GALLERY")
            pickImageFromGallery()
        } else if (id != null && id == R.id.ll_batch) {
            Constants.logGAEvents(mContext!!, "DASHBOARD_BATCH")
            // The batch mode change lives only in memory, and the next resume resets it from
            // appPreference.
            if (!isBatchScan) {
                isBatchScan = true
                ivBatch?.let {
                    it.setTint(R.color.yellow)
                }
                val message = resources.getString(R.string.bulk_scan_on)
                showToastMsg(message)
            } else {
                isBatchScan = false
                ivBatch?.let {
                    it.setTint(R.color.white)
                }
                val message = resources.getString(R.string.bulk_scan_off)
                showToastMsg(message)
            }
        }
    }

    /**
     * Copies the five stored flags into fields and then applies the torch, batch icon tint and
     * beep/vibrate settings to the views. Settings changed elsewhere therefore take effect on the
     * next resume.
     */
    private fun getValueFromPref() {
        isFlashOn = appPreference.enableFlash
        isBatchScan = appPreference.enableBatchScan
        isBeep = appPreference.enableBeep
        isVibrate = appPreference.enableVibrate
        isAddToHistory = appPreference.enableHistory

        if (isFlashOn) {
            barcodeScannerView?.setTorchOn()
        } else {
            barcodeScannerView?.setTorchOff()
        }

        if (isBatchScan) {
            ivBatch?.let {
                it.setTint(R.color.yellow)
            }
        } else {
            ivBatch?.let {
                it.setTint(R.color.white)
            }
        }

        beepManager?.setBeepEnabled(isBeep)
        beepManager?.setVibrateEnabled(isVibrate)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // resultCode is not checked; any returned intent for the image request is decoded.
        if (requestCode == mImageRequest && intent != null) {
            println("ScanFragment.onActivityResult ${intent.data}")
            val result: Result? = decodeQRImage(requireActivity(), intent.data!!)
            try {
                if (result != null) {
                    beepManager?.playBeepSoundAndVibrate()

                    lastText = result.text

                    barcodeScannerView?.setStatusText(result.text)
                    val qr = QRModel()

                    // The stored image is the picked picture itself, without result points drawn
                    // on it.
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        mContext?.contentResolver,
                        intent.data
                    )
                    val imagePath = AppUtils.saveImage(mContext!!, bitmap)
                    qr.qrContent = ResultParser.parseResult(result).toString()
                    qr.qrFormat = result.barcodeFormat.toString()
                    qr.qrTime = System.currentTimeMillis()
                    qr.qrResultType = getResultType(result)
                    qr.qrResultText = result.toString()
                    qr.qrBitmap = imagePath
                    qr.isFavourite = false

                    // History handling matches the camera path. Here, though, there is no
                    // duplicate check and the result page always opens, even in batch mode.
                    if (isAddToHistory) {
                        qrRepository?.insertQR(qr)
                        AppUtils.refreshLocalBroadcast(mContext!!)
                    }

                    (mContext as MainActivity).showScanResultPage(qr, true)
                } else {
                    val message = resources.getString(R.string.qr_code_decode_error)
                    showToastMsg(message)
                }
            } catch (e: Exception) {
                val message = resources.getString(R.string.qr_code_decode_error)
                showToastMsg(message)
            }
        }
    }

    /**
     * True only when camera, write-storage and read-storage permissions are all granted; one
     * missing permission keeps scanning stopped in onResume.
     */
    private fun checkPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
