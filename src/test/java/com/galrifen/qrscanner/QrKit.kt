/*
 * Base class for the create and result tests. It reads stored QRModel records through
 * QRRepository's LiveData, decodes saved QR images with ZXing, fills CreateQRActivity forms and
 * their date and time pickers, and lists, for each CreateQREnum kind, good input and the exact
 * text its code must hold. create calls open, which stores the chosen time zone before building
 * the form. It then types the fields, picks both times for Calendar, and taps Generate.
 */
package com.galrifen.qrscanner

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.galrifen.qrscanner.R.id.*
import com.galrifen.qrscanner.ui.activities.CreateQRActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.CountryDetails
import com.galrifen.qrscanner.utils.CreateQREnum
import com.galrifen.qrscanner.utils.CreateQREnum.*
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the create and result tests. */
abstract class QrKit {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task already queued on the main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The stored records, newest first, once [until] holds. */
    fun stored(until: (List<QRModel>) -> Boolean = { true }): List<QRModel> {
        // Each of up to 50 rounds adds a new observer to getAllQR and polls until it delivers. The
        // list is returned as soon as until accepts it, and otherwise the last list read is
        // returned.
        val repo = QRRepository(app)
        var last = listOf<QRModel>()
        repeat(50) {
            // got stays null until the observer fires, so idleUntil is given the condition that a
            // list has arrived.
            var got: List<QRModel>? = null
            repo.getAllQR()!!.observeForever { got = it }
            idleUntil { got != null }
            last = got!!
            if (until(last)) return last
        }
        return last
    }

    fun decode(path: String) = decode(BitmapFactory.decodeFile(path))

    /**
     * Copies the bitmap's ARGB pixels row by row (stride equal to the width) into a luminance
     * source, binarizes it and lets MultiFormatReader look for any format it supports; ZXing
     * throws NotFoundException when no code is found.
     */
    fun decode(b: Bitmap): String {
        val px = IntArray(b.width * b.height)
        b.getPixels(px, 0, b.width, 0, 0, b.width, b.height)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /**
     * Sets the text of each EditText by id, in the map's order.
     */
    fun Activity.type(fields: Map<Int, String>) = fields.forEach { (id, t) -> findViewById<EditText>(id).setText(t) }

    /** Picks a date and then a time in the dialogs the field opens. */
    fun Activity.pick(field: Int, y: Int, mo: Int, d: Int, h: Int, mi: Int) {
        // The date dialog comes first and its confirm leads to the time dialog, so the looper is
        // idled between them. Months are zero-based, as in DatePickerDialog, so 2 means March.
        findViewById<EditText>(field).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(y, mo, d); getButton(BUTTON_POSITIVE).performClick() }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(h, mi); getButton(BUTTON_POSITIVE).performClick() }
        idle()
    }

    /**
     * copy adds a field, or replaces the field with the same id, and keeps the kind and the
     * expected text.
     */
    class Kind(val kind: CreateQREnum, val fields: Map<Int, String>, val text: String) {
        fun copy(f: Pair<Int, String>) = Kind(kind, fields + f, text)
    }

    /**
     * The Calendar text matches what create picks: 5 March 2099 09:07 to 6 March 2099 10:00, read
     * in UTC, which are the DTSTART and DTEND values as written.
     */
    val KINDS = listOf(
        Kind(Address, mapOf(edit1 to "Ann Lee", edit2 to "5551234", edit3 to "ann@x.com", edit7 to "1 Main St",
            edit10 to "12345", edit11 to "Paris", edit12 to "France"),
            "BEGIN:VCARD\nVERSION:3.0\nN:;\nFN:Ann Lee\nORG:\nTEL;WORK;VOICE:\nTEL;CELL:5551234\nTEL;FAX:\n" +
                "ADR:;;1 Main St;Paris;;12345;France\nEMAIL;WORK;INTERNET:ann@x.com\nURL:\nEND:VCARD"),
        Kind(Email, mapOf(edit1 to "a@b.com", edit2 to "Hi", edit3 to "Body"), "MATMSG:TO:a@b.com;SUB:Hi;BODY:Body;"),
        Kind(Product, mapOf(edit1 to "4006381333931"), "4006381333931"),
        Kind(URL, mapOf(edit1 to "https://example.com"), "https://example.com"),
        Kind(Text, mapOf(edit1 to "hello"), "hello"),
        Kind(GEO, mapOf(places_autocomplete to "Paris", edit2 to "48.85", edit3 to "2.35"), "geo:48.85,2.35"),
        Kind(Contact, mapOf(edit1 to "Bob", edit2 to "5551234"), "tel:5551234\nBob"),
        Kind(SMS, mapOf(edit1 to "55512", edit2 to "Hi"), "smsto:55512:Hi"),
        Kind(Calendar, mapOf(edit1 to "Party"), "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20990305T090700Z\nDTEND:20990306T100000Z\nEND:VEVENT"),
        Kind(WIFI, mapOf(edit1 to "wpa", edit2 to "Home", edit3 to "secret"), "WIFI:T:WPA;S:Home;P:secret;"),
    )

    /** Chooses the calendar forms' time zone, as their spinner does. */
    fun zone(id: String) { AppPreference(app).onTimeCountry = CountryDetails.countryTime.indexOf("Time Zone $id") }

    /** An event picked from 12:30 on 5 March to 13:45 on 6 March 2099 in Asia/Kolkata (UTC+05:30): its code and its content. */
    val CALENDAR_IN_KOLKATA = "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20990305T070000Z\nDTEND:20990306T081500Z\nEND:VEVENT" to
        "Party\nMar 05, 2099 12:30:00 PM\nMar 06, 2099 01:45:00 PM"

    /** Opens the kind's form as the Create tab does (showCreateQRPage); in UTC the picked times are encoded unchanged. */
    fun open(kind: CreateQREnum, zoneId: String = "UTC"): CreateQRActivity {
        // The zone is stored before the form is built, so the form reads it when it is set up;
        // position tells the form which kind to show.
        zone(zoneId)
        val a = Robolectric.buildActivity(CreateQRActivity::class.java,
            Intent(app, CreateQRActivity::class.java).putExtra("position", kind.pos)).setup().get()
        idle()
        return a
    }

    /**
     * Clicks the view, then idles so that whatever the click posts has run.
     */
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** Fills the kind's form with good input and taps Generate. */
    fun create(k: Kind): CreateQRActivity {
        val a = open(k.kind)
        a.type(k.fields)
        // Both pickers are used only for Calendar, whose start and end fields are edit4 and edit5.
        if (k.kind == Calendar) { a.pick(edit4, 2099, 2, 5, 9, 7); a.pick(edit5, 2099, 2, 6, 10, 0) }
        a.click(generate_qr)
        return a
    }
}
