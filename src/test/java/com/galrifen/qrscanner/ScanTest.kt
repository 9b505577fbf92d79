/*
 * Robolectric tests of MainActivity's input paths: frames passed to the scanner callback, images
 * returned from the gallery chooser, and the flash, camera-flip and batch controls. Each test
 * starts the activity with startMain and reads effects from the shadows: started intents, the
 * latest toast, vibration, popup windows and view tints, plus records read back through the
 * repository. nextStartedActivity removes the intent it returns, so a later null means nothing new
 * was started.
 */
package com.galrifen.qrscanner

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import com.galrifen.qrscanner.ScanKit.ShadowYuvImage
import com.galrifen.qrscanner.ScanKit.app
import com.galrifen.qrscanner.ScanKit.color
import com.galrifen.qrscanner.ScanKit.records
import com.galrifen.qrscanner.ScanKit.scan
import com.galrifen.qrscanner.ScanKit.startMain
import com.galrifen.qrscanner.ScanKit.tint
import com.galrifen.qrscanner.ScanKit.toast
import com.galrifen.qrscanner.ui.activities.BatchScanActivity
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.activities.ScanResultActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowYuvImage::class])
class ScanTest {
    @Test fun cameraScan() {
        val main = startMain()
        // Keeps the result so its bitmap can be compared with the saved image.
        val frame = scan("hello")
        assertTrue(shadowOf(main.getSystemService(Vibrator::class.java)).isVibrating)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, next.component!!.className)
        // The scanned model is passed as a Serializable extra keyed requestQRModel.
        assertEquals("hello", (next.getSerializableExtra("requestQRModel") as QRModel).qrContent)
        assertEquals(main.getString(R.string.qr_created_successfully), toast())
        val saved = records(1)[0]
        assertEquals("Text", saved.qrResultType)
        val image = BitmapFactory.decodeFile(saved.qrBitmap)
        // Only sizes are compared, since pixel values may change through compression.
        assertEquals(frame.bitmap.width to frame.bitmap.height, image.width to image.height)

        // Scanning the same text again is expected to show the duplicate toast and start nothing.
        scan("hello")
        assertEquals(main.getString(R.string.duplicate_prevent_text), toast())
        assertNull(shadowOf(main).nextStartedActivity)

        // Batch mode is turned on after the first scan, so only the next two scans form the batch.
        main.findViewById<View>(R.id.ll_batch).performClick()
        scan("second")
        scan("third")
        val popup = shadowOf(app).latestPopupWindow.contentView
        // After two batch scans, the popup row shows the count followed by the latest text.
        assertEquals("2 .third", popup.findViewById<TextView>(R.id.tv).text.toString())
        popup.performClick()
        val batch = shadowOf(main).nextStartedActivity
        assertEquals(BatchScanActivity::class.java.name, batch.component!!.className)
        assertEquals(2, batch.getIntExtra("countBatchScan", 0))
        // The first scan plus both batch scans make three records in all.
        assertEquals(3, records(3).size)
    }

    @Test fun galleryScan() {
        val main = startMain()
        // Clicks gallery and checks that the chooser wraps a GET_CONTENT request for images. It
        // then writes the image as a PNG in the cache folder and returns that file as the chosen
        // result.
        fun pick(image: Bitmap) {
            main.findViewById<View>(R.id.ll_gallery).performClick()
            val chooser = shadowOf(main).nextStartedActivity
            val get = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", get.action to get.type)
            val file = File(main.cacheDir, "pick.png").apply { outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) } }
            shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        pick(BarcodeEncoder().encodeBitmap("https://example.com", BarcodeFormat.QR_CODE, 300, 300))
        val shown = shadowOf(main).nextStartedActivity.getSerializableExtra("requestQRModel") as QRModel
        // The app is expected to class the decoded web address as URL.
        assertEquals("https://example.com" to "URL", shown.qrContent to shown.qrResultType)
        val saved = records(1)[0]
        assertEquals("https://example.com", saved.qrContent)
        // Robolectric's MediaStore.Images.Media.getBitmap gives a blank bitmap, so only the saved file is checked.
        assertNotNull(BitmapFactory.decodeFile(saved.qrBitmap))

        // A blank white image holds no code, so the decode error toast shows and no result page
        // opens.
        pick(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        assertEquals(main.getString(R.string.qr_code_decode_error), toast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test fun scannerControls() {
        val main = startMain()
        // The flash feature is not yet declared, so the flash control starts hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_flash).visibility)
        main.findViewById<View>(R.id.ll_flip_camera).performClick()
        assertEquals(main.getString(R.string.switching_camera), toast())
        val front = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, front.component!!.className)
        // Flipping restarts MainActivity with camera id 1 in the intent.
        assertEquals(1, front.getIntExtra("SCAN_CAMERA_ID", -1))

        // Declared before the second start so the new activity is created with a flash present.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        // Starting from the flip intent passes its SCAN_CAMERA_ID to the scanner's camera
        // settings.
        val second = startMain(front)
        val scanner = second.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        assertEquals(1, scanner.barcodeView.cameraSettings.requestedCameraId)
        second.findViewById<View>(R.id.ll_flip_camera).performClick()
        // A second flip switches back to id 0.
        assertEquals(0, shadowOf(second).nextStartedActivity.getIntExtra("SCAN_CAMERA_ID", -1))

        val flash = second.findViewById<View>(R.id.ll_flash)
        val ivFlash = second.findViewById<View>(R.id.iv_flash)
        flash.performClick()
        // Each click toggles the flash icon tint between yellow and white.
        assertEquals(color(R.color.yellow), tint(ivFlash))
        flash.performClick()
        assertEquals(color(R.color.white), tint(ivFlash))

        val batch = second.findViewById<View>(R.id.ll_batch)
        batch.performClick()
        // Batch toggling reports its state in a toast and tints its icon the same way.
        assertEquals(second.getString(R.string.bulk_scan_on) to color(R.color.yellow), toast() to tint(second.findViewById(R.id.iv_batch)))
        batch.performClick()
        assertEquals(second.getString(R.string.bulk_scan_off) to color(R.color.white), toast() to tint(second.findViewById(R.id.iv_batch)))
    }
}
