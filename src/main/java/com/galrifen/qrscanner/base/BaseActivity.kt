/*
 * Shared base for this app's screens: it wraps the context for ViewPump, re-applies the saved
 * language, inflates the layout a subclass names and then lets the subclass set up its views. Its
 * helpers start the other screens, each time sending extras and, for most of them, logging an
 * event and calling the ad handler. It also launches ZXing scans with MainActivity as the capture
 * screen, and shows toasts, a batch-count popup, yes/no dialogs and input errors. Subclasses must
 * supply the layout and initializeViews, which onCreate calls in that order.
 */
package com.galrifen.qrscanner.base

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider

import com.google.zxing.integration.android.IntentIntegrator
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.ui.activities.BatchScanActivity
import com.galrifen.qrscanner.ui.activities.CreateQRActivity
import com.galrifen.qrscanner.ui.activities.LanguageActivity
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.activities.PreviewActivity
import com.galrifen.qrscanner.ui.activities.ScanResultActivity
import com.galrifen.qrscanner.ui.activities.SettingActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.viewmodel.BaseActivityViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils
import com.galrifen.qrscanner.utils.Constants

import engine.app.adshandler.AHandler

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.text.SimpleDateFormat
import java.util.TimeZone

abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity() {

    /*****get ViewModel******/
    private val viewModel: BaseActivityViewModel by lazy {
        ViewModelProvider(this).get(BaseActivityViewModel::class.java)
    }

    /**
     * ViewPump wraps the base context so view inflation passes through its interceptors; the
     * non-null assertion throws if the system ever passes null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    protected abstract fun getLayoutResource(): Int

    /**
     * The order matters: the language goes in before setContentView so the layout inflates with
     * that locale's resources, and initializeViews runs last so the views it looks up already
     * exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The chosen language is applied anew, so a recreated screen keeps it.
        AppUtils.setLanguage(this, AppPreference(this).position)
        setContentView(getLayoutResource())
        initializeViews()
    }


    abstract fun initializeViews()

    /**
     * IntentIntegrator starts the scan with MainActivity as the capture activity, and the scan
     * result comes back to this activity's onActivityResult.
     */
    fun showScanningPage() {
        IntentIntegrator(this).setCaptureActivity(MainActivity::class.java).initiateScan()
    }

    fun showSettingPage() {
        startActivity(Intent(this, SettingActivity::class.java))
        showFullAds()
    }

    fun showLanguagePage() {
        startActivity(Intent(this, LanguageActivity::class.java))
        showFullAds()
    }

    /**
     * Sends the model under "requestQRModel" and the flag under "fromDashboard", the same model
     * key that showEditResultPage uses for the same screen.
     */
    fun showScanResultPage(qrModel: QRModel, fromDashboard: Boolean) {

        Constants.logGAEvents(this, "SCAN_RESULT_PAGE")

        val intent = Intent(this, ScanResultActivity::class.java)
            .putExtra("requestQRModel", qrModel)
            .putExtra("fromDashboard", fromDashboard)
        startActivity(intent)
        showFullAds()
    }

    fun showEditResultPage(qrModel: QRModel,isEditEnable:Boolean) {

        Constants.logGAEvents(this, "EDIT_RESULT_PAGE")

        val intent = Intent(this, ScanResultActivity::class.java)
            .putExtra("requestQRModel", qrModel)
            .putExtra("isEditEnable", isEditEnable)
        startActivity(intent)
        showFullAds()
    }

    fun showCreateQRPage(position: Int) {

        Constants.logGAEvents(this, "QR_CREATE_PAGE")

        val intent =
            Intent(this, CreateQRActivity::class.java)
                .putExtra("position", position)
        startActivity(intent)
        showFullAds()
    }

    fun showPreviewPage(path: String) {

        Constants.logGAEvents(this, "QR_CREATE_PAGE")

        val intent =
            Intent(this, PreviewActivity::class.java)
                .putExtra("previewImage", path)
        startActivity(intent)
        showFullAds()
    }

    /**
     * Identical to showBackScanning except that the "SCAN_CAMERA_ID" extra passed to the capture
     * activity is 1 instead of 0.
     */
    fun showFrontScanning() {
        IntentIntegrator(this).setCaptureActivity(MainActivity::class.java).addExtra(
            "SCAN_CAMERA_ID",
            1
        ).initiateScan()
    }


    fun showBackScanning() {
        IntentIntegrator(this).setCaptureActivity(MainActivity::class.java).addExtra(
            "SCAN_CAMERA_ID",
            0
        ).initiateScan()
    }

    /**
     * Private because it is reached only when the user taps the popup that showCustomToast builds.
     */
    private fun showBatchScanning(countBatchScan: Int) {

        Constants.logGAEvents(this, "BATCH_SCAN_PAGE")

        val intent = Intent(this, BatchScanActivity::class.java)
            .putExtra("countBatchScan", countBatchScan)
        startActivity(intent)
        showFullAds()
    }


    fun showToastMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    private var pw: PopupWindow? = null

    /**
     * A popup already on screen is dismissed first, so at most one is visible. The text is the
     * count, " ." and the message: count 3 with "Scanned" gives "3 .Scanned". The popup is
     * focusable and sits at the top, 400 pixels down. Tapping its card opens batch scanning with
     * the same count and closes it.
     */
    fun showCustomToast(countBatchScan: Int, text: String) {

        var view: View = layoutInflater.inflate(R.layout.custom_toast, null)
        if (pw != null) pw?.dismiss()

        pw = PopupWindow(
            view,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        var tv = view?.findViewById<TextView>(R.id.tv)
        tv?.text = "$countBatchScan ." + text
        pw?.showAtLocation(view, Gravity.TOP, 0, 400);
        val customToastLayout = view?.findViewById<CardView>(R.id.custom_toast_layout)
        customToastLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showBatchScanning(countBatchScan)
                pw?.dismiss()
            }
        });
    }


    /**
     * Focus moves to the field before the error is set, so the error shows on the field the user
     * is now on; a null field is ignored.
     */
    fun showEditTextError(text: EditText?, err: String) {
        text?.requestFocus()
        text?.error = err
    }

    fun disableEditText(t: EditText?) {
        t?.setClickable(false);
        t?.setFocusable(false);
    }

    fun getBannerAds(): View {
        return AHandler.getInstance().getBannerHeader(this)
    }

    fun getNativeAdsMedium(): View {
        return AHandler.getInstance().getNativeMedium(this)
    }

    private fun showFullAds() {
        AHandler.getInstance().showFullAds(this, false)
    }

    /**
     * Returns true as soon as any permission needs a rationale and skips the rest; an empty array
     * returns false.
     */
    open fun shouldRequestPermissionRationale(
        permissions: Array<String>
    ): Boolean {
        var status = false
        for (permission in permissions) {
            status = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            if (status) return status
        }
        return status
    }

     /**
      * The dialog can be dismissed with the back key but not by touching outside it. It is shown
      * only while the activity is not finishing, and any exception while showing it is printed
      * rather than thrown. Each button passes the DialogInterface on to the matching
      * ADialogClicked callback.
      */
     open fun showADialog(
        page: String,
        yes: String?,
        no: String?,
        yesNo: ADialogClicked
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setMessage("" + page)
        builder.setCancelable(true)

        builder.setPositiveButton(yes, object : DialogInterface.OnClickListener {
            override fun onClick(
                dialog: DialogInterface,
                which: Int
            ) {
                yesNo.onPositiveClicked(dialog)
            }
        })

        builder.setNegativeButton(no, object : DialogInterface.OnClickListener {
            override fun onClick(
                dialog: DialogInterface,
                which: Int
            ) {
                yesNo.onNegativeClicked(dialog)
            }
        })

        val alert = builder.create()
        try {
            alert.setCanceledOnTouchOutside(false)

            if (!isFinishing) {
                alert.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    interface ADialogClicked {
        fun onPositiveClicked(dialog: DialogInterface?)
        fun onNegativeClicked(dialog: DialogInterface?)
    }

    /**
     * The input is parsed as UTC, but the output format has no time zone set, so the result is in
     * the device's default zone as day-month-year and 24-hour time. Input that does not match the
     * pattern makes parse throw.
     */
    fun convertToCustomFormat(inputDateString:String?): String {
        val utcTimeZone = TimeZone.getTimeZone("UTC")
        val inputDateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")
        val outputDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")
        inputDateFormat.timeZone = utcTimeZone
        val inputDate = inputDateFormat.parse(inputDateString)
        return outputDateFormat.format(inputDate)
    }
}
