/*
 * Test helpers that start MainActivity under Robolectric with a camera view that records the
 * scanner's decode callback, feed that callback QR codes drawn into raw frames, and read back what
 * the app stored through its repository. startMain must run before scan: it clears the recorded
 * callback, and the new activity's view sets it again once decoding starts. Tests that scan list
 * the YuvImage shadow in their Config so frame images can be encoded.
 */
package com.galrifen.qrscanner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Environment
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.galrifen.qrscanner.ui.activities.MainActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.SourceData
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor
import io.github.inflationx.viewpump.ViewPump
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream

/** Helpers shared by ScanTest, HistoryTest and SettingsTest. */
object ScanKit {
    /**
     * A getter, so each call returns the current test's application rather than one cached from an
     * earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Null when no toast has been shown; otherwise the latest toast's text, so an older toast
     * still matches if nothing newer appeared.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Throws for views that are not ImageViews or that have no tint list; otherwise returns the
     * colour for the default state.
     */
    fun tint(v: View) = ImageViewCompat.getImageTintList(v as ImageView)!!.defaultColor

    fun color(id: Int) = ContextCompat.getColor(app, id)

    /** The stored records, newest first, once there are n of them (each repository has its own Room instance, so query anew). */
    fun records(n: Int): List<QRModel> {
        val repo = QRRepository(app)
        var list: List<QRModel>? = null
        // idleUntil runs the main looper in 20 ms steps, up to 300 tries. If the count never
        // reaches n, the loop ends quietly and returns the last list seen, or throws a
        // NullPointerException if none arrived.
        idleUntil { repo.getAllQR()!!.observeForever { list = it }; list?.size == n }
        return list!!
    }

    fun seed(vararg texts: String): List<QRModel> {
        val repo = QRRepository(app)
        texts.forEachIndexed { i, t ->
            val f = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$t.png").apply { writeText(t) }
            // qrTime counts 1, 2, 3 and so on in argument order, so the last text given is the
            // latest.
            repo.insertQR(QRModel().apply { qrContent = t; qrResultText = t; qrResultType = "Text"; qrTime = i + 1L; qrBitmap = f.path })
        }
        // Waits until every insert is visible before returning.
        return records(texts.size)
    }

    /** The callback the scanner gave its BarcodeView, kept by the view put in its place. */
    private var camera: BarcodeCallback? = null

    class CameraView(c: Context, a: AttributeSet?) : BarcodeView(c, a) {
        override fun decodeContinuous(callback: BarcodeCallback) {
            // Keeps the callback before delegating so scan can call it directly.
            camera = callback
            super.decodeContinuous(callback)
        }
    }

    fun startMain(intent: Intent? = null): MainActivity {
        // Grants the runtime permissions up front so the activity starts without permission
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ViewPump.init(ViewPump.builder().addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): InflateResult {
                val r = chain.request()
                // Swaps in CameraView only when a layout inflates BarcodeView by its exact class
                // name; every other view inflates as usual.
                return if (r.name == BarcodeView::class.java.name) InflateResult(CameraView(r.context, r.attrs), r.name, r.context, r.attrs)
                else chain.proceed(r)
            }
        }).build())
        // Gives every data source a default media info, so sounds the app plays do not fail in the
        // shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Drops the callback of any earlier activity; the new activity's CameraView sets it again
        // when decoding starts.
        camera = null
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Robolectric lacks YuvImage's JPEG encoder; this one encodes the frame's luminance plane. */
    @Implements(YuvImage::class)
    class ShadowYuvImage {
        @RealObject lateinit var real: YuvImage

        @Implementation
        fun compressToJpeg(r: Rect, quality: Int, out: OutputStream): Boolean {
            val px = IntArray(r.width() * r.height()) {
                // Pixel it of the crop sits at row r.top + it / width and column r.left + it %
                // width of the full frame. For a crop at left 10, top 20 and width 100, it = 205
                // reads row 22, column 15. The mask with 255 turns the signed byte into 0..255 for
                // a grey pixel.
                val v = real.yuvData[(r.top + it / r.width()) * real.width + r.left + it % r.width()].toInt() and 255
                Color.rgb(v, v, v)
            }
            // Builds a grey bitmap the size of the crop, lets Bitmap encode it, and returns its
            // success flag.
            return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
    }

    /** A camera frame (NV21) showing the code, decoded and handed on as the scanner's decoder thread does. */
    fun scan(text: String): BarcodeResult {
        // QRCodeWriter scales the matrix to the requested 400 by 400, so w is 400 and the frame
        // holds 240000 bytes.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val w = m.width
        // The first w*w bytes are the luminance plane, where byte it is column it % w and row it /
        // w; for example, it = 401 is column 1, row 1. Each byte is 0 for a dark module and -1
        // (255 unsigned) for a light one. The remaining half-size block is the chroma plane, all
        // set to -128.
        val data = ByteArray(w * w * 3 / 2) { if (it >= w * w) -128 else if (m[it % w, it / w]) 0 else -1 }
        // createSource crops to cropRect, which covers the whole frame here; rotation 0 leaves the
        // image upright.
        val frame = SourceData(data, w, w, ImageFormat.NV21, 0).apply { cropRect = Rect(0, 0, w, w) }
        // Decodes on the test thread and throws if the reader finds no code.
        val result = BarcodeResult(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(frame.createSource()))), frame)
        // Throws if startMain has not run or the scanner has not begun continuous decoding.
        camera!!.barcodeResult(result)
        return result
    }
}
