/*
 * Robolectric tests of ScanResultActivity. For each kind, a code is made through QrKit, the result
 * page is opened from the intent that creation starts, and the test checks the fields shown, which
 * action rows are visible and the intent each action sends. Other tests cover camera scans,
 * editing and saving, calendar time zones, copy, share, view, delete, the phone permission, and
 * the auto-open and auto-copy settings.
 */
package com.galrifen.qrscanner

import android.Manifest.permission.CALL_PHONE
import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrifen.qrscanner.R.id.*
import com.galrifen.qrscanner.ScanKit.ShadowYuvImage
import com.galrifen.qrscanner.ui.activities.PreviewActivity
import com.galrifen.qrscanner.ui.activities.ScanResultActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.CreateQREnum.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class ResultTest : QrKit() {
    /**
     * Every action row the kinds test compares: a kind must show exactly the rows it has expected
     * intents for.
     */
    private val actions = listOf(ll_call, ll_contact, ll_email, ll_map, ll_sms, ll_search, ll_event, ll_wifi)

    /**
     * Builds the page and idles, so its posted work has run before the test reads it.
     */
    private fun show(i: Intent) = Robolectric.buildActivity(ScanResultActivity::class.java, i).setup().get().also { idle() }

    /** The result page as History opens a stored record. */
    private fun show(r: QRModel) = show(Intent(app, ScanResultActivity::class.java).putExtra("requestQRModel", r))

    /**
     * Turns an intent into one string: the action without the android.intent.action. prefix, then
     * the data, then the extras' values in sorted key order, with arrays shown as lists. A dial to
     * tel:5551234 gives "DIAL tel:5551234", a null extra prints as "null", and a null intent gives
     * null.
     */
    private fun desc(i: Intent?) = i?.run {
        listOfNotNull(action?.removePrefix("android.intent.action."), dataString) +
            (extras?.run { keySet().sorted().map { get(it).let { v -> if (v is Array<*>) v.toList() else v } } } ?: listOf())
    }?.joinToString(" ")

    /**
     * Expected fields and intents for each kind. start and end are the local times create picks,
     * so the calendar insert carries their epoch milliseconds.
     */
    @Test fun eachKindShowsItsFieldsAndItsActionsSendTheirIntents() {
        val start = GregorianCalendar(2099, 2, 5, 9, 7).time
        val end = GregorianCalendar(2099, 2, 6, 10, 0).time
        val pages = mapOf(
            Address to (mapOf(edit1 to "Ann Lee", edit2 to "5551234", edit3 to "ann@x.com", edit7 to "1 Main St",
                edit10 to "12345", edit11 to "Paris", edit12 to "France") to mapOf(ll_call to "DIAL tel:5551234", ll_contact to "INSERT Ann Lee 5551234",
                ll_email to "SENDTO mailto: [ann@x.com] null null", ll_map to "VIEW geo:0,0?q=1%20Main%20St%20Paris%2012345",
                ll_search to "VIEW https://www.google.com/search?q=")),
            Email to (mapOf(edit1 to "a@b.com", edit2 to "Hi", edit3 to "Body") to mapOf(ll_email to "SENDTO mailto: [a@b.com] Hi Body")),
            Product to (mapOf(edit1 to "4006381333931") to mapOf(ll_search to "VIEW https://www.google.com/search?q=4006381333931")),
            URL to (mapOf(edit1 to "https://example.com") to mapOf(ll_search to "VIEW https://example.com")),
            Text to (mapOf(edit1 to "hello") to mapOf(ll_search to "VIEW hello")),
            GEO to (mapOf(edit2 to "48.85", edit3 to "2.35") to mapOf(ll_map to "VIEW geo:48.85,2.35")),
            Contact to (mapOf(edit1 to "Bob", edit2 to "5551234") to mapOf(ll_call to "DIAL tel:5551234", ll_contact to "INSERT Bob 5551234")),
            SMS to (mapOf(edit1 to "55512", edit2 to "Hi") to mapOf(ll_sms to "SENDTO smsto:55512 Hi")),
            Calendar to (mapOf(edit1 to "Party", edit4 to "$start", edit5 to "$end") to
                mapOf(ll_event to "INSERT content://com.android.calendar/events ${start.time} ${end.time} Party")),
            WIFI to (mapOf(edit1 to "WPA", edit2 to "Home", edit3 to "secret") to mapOf(ll_wifi to "wifi on")),
        )
        // CALL_PHONE is granted up front, so Call dials at once instead of asking first.
        shadowOf(app).grantPermissions(CALL_PHONE)
        val wifi = app.getSystemService(WifiManager::class.java)
        // Wi-Fi starts off, so "wifi on" shows that the WIFI action turned it on.
        wifi.isWifiEnabled = false
        KINDS.forEach { k ->
            val a = show(shadowOf(create(k)).nextStartedActivity)
            val (fields, sent) = pages.getValue(k.kind)
            assertEquals(k.kind.name, a.findViewById<TextView>(tvType).text)
            fields.forEach { (id, t) -> assertEquals(t, a.findViewById<TextView>(id).text.toString()) }
            assertEquals(sent.keys, actions.filter { a.findViewById<View>(it).visibility == View.VISIBLE }.toSet())
            sent.forEach { (id, t) ->
                a.click(id)
                // The Wi-Fi action starts no activity, so desc gives null and the fallback reads
                // "wifi on" only when Wi-Fi is now enabled.
                assertEquals(t, desc(shadowOf(a).nextStartedActivity) ?: "wifi on".takeIf { wifi.isWifiEnabled })
            }
        }
    }

    /**
     * Two scans go through MainActivity with ScanKit.ShadowYuvImage installed, and one address is
     * created with a URL. Each field is read only when its parent row is visible.
     */
    @Test @Config(shadows = [ShadowYuvImage::class])
    fun scannedNumberAndSmsWithOneLineAndAddressWithUrlShowWhatTheyHold() {
        val main = ScanKit.startMain()
        shadowOf(app).grantPermissions(CALL_PHONE)
        fun scanned(text: String) = ScanKit.scan(text).let { show(shadowOf(main).nextStartedActivity) }
        fun ScanResultActivity.sent(id: Int) = click(id).let { desc(shadowOf(this).nextStartedActivity) }
        // takeIf gives null for a hidden row, and calling toString on that null gives "null".
        fun ScanResultActivity.shown(id: Int) = findViewById<TextView>(id).takeIf { (it.parent as View).visibility == View.VISIBLE }?.text.toString()
        val tel = scanned("tel:+33123456789")
        assertEquals(listOf("null", "+33123456789"), listOf(tel.shown(edit1), tel.shown(edit2)))
        // The scanned number carries no name, so the contact insert has an empty name between the
        // two spaces.
        assertEquals(listOf("DIAL tel:+33123456789", "INSERT  +33123456789"), listOf(tel.sent(ll_call), tel.sent(ll_contact)))
        val sms = scanned("SMSTO:+4412345")
        assertEquals(listOf("+4412345", "null"), listOf(sms.shown(edit1), sms.shown(edit2)))
        assertEquals("SENDTO smsto:+4412345 null", sms.sent(ll_sms))

        val url = "https://lindqvist.example"
        val a = show(shadowOf(create(Kind(Address, mapOf(edit1 to "Maren Okafor", edit2 to "0612345678", edit3 to "maren@example.net",
            edit7 to "Rue des Lilas 14", edit10 to "75011", edit11 to "Lyon", edit12 to "France", edit8 to url), ""))).nextStartedActivity)
        assertEquals(url, a.shown(edit8))
        // The search action passes the URL through Uri.encode before adding it to the query.
        assertEquals(listOf("INSERT Maren Okafor 0612345678", "VIEW https://www.google.com/search?q=" + Uri.encode(url)), listOf(a.sent(ll_contact), a.sent(ll_search)))
        val before = stored().first()
        // Editing and then saving with unchanged fields keeps the code text but writes a new image
        // path; stored polls until the newest record's image path has changed.
        a.click(ll_edit)
        show(shadowOf(a).nextStartedActivity).click(btnSave)
        val after = stored { it.first().qrBitmap != before.qrBitmap }.first()
        assertEquals(listOf(before.qrResultText, true), listOf(after.qrResultText, after.qrBitmap != before.qrBitmap))
    }

    /**
     * Times are picked after switching the zone to Asia/Kolkata. 12:30 and 13:45 at UTC+05:30
     * become 07:00 and 08:15 UTC in DTSTART and DTEND, while the content keeps the local times as
     * picked.
     */
    @Test fun calendarEditReadsTheTimesInTheChosenZone() {
        val page = show(shadowOf(create(KINDS[8])).nextStartedActivity)
        page.click(ll_edit)
        zone("Asia/Kolkata")
        val edit = show(shadowOf(page).nextStartedActivity)
        edit.pick(edit4, 2099, 2, 5, 12, 30)
        edit.pick(edit5, 2099, 2, 6, 13, 45)
        edit.click(btnSave)
        // Polls until the single record's code text differs from the UTC text first saved.
        val r = stored { it.single().qrResultText != KINDS[8].text }.single()
        assertEquals(CALENDAR_IN_KOLKATA, r.qrResultText to r.qrContent)
    }

    /**
     * Copy puts the content on the clipboard and toasts. Share wraps a SEND intent whose stream is
     * a content URI naming the image file under the pictures path. View passes the image path as
     * previewImage.
     */
    @Test fun copyShareAndViewGiveTheContentAndTheImage() {
        forgetFileRoots()
        val a = show(shadowOf(create(KINDS[3])).nextStartedActivity)
        val r = stored { it.isNotEmpty() }.first()
        a.click(ll_copy)
        assertEquals("https://example.com", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        a.click(ll_share)
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("SEND content://com.galrifen.qrscanner.provider/pictures/${File(r.qrBitmap!!).name} URL\nhttps://example.com", desc(send))
        a.click(ll_view)
        assertEquals(r.qrBitmap, shadowOf(a).nextStartedActivity.getStringExtra("previewImage"))
    }

    /**
     * Without CALL_PHONE granted, Call asks for it, the request itself shows up as a started
     * ACTION_REQUEST_PERMISSIONS intent, and no dial intent follows.
     */
    @Test fun callAsksForThePhonePermissionFirst() {
        val a = show(shadowOf(create(KINDS[6])).nextStartedActivity)
        a.click(ll_call)
        assertEquals(listOf(CALL_PHONE), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).nextStartedActivity.action)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * With both settings off, nothing opens and nothing is copied. With both on, a page not from
     * the dashboard copies the content but opens nothing, and a page from the dashboard opens the
     * URL.
     */
    @Test fun autoOpenAndAutoCopyFollowTheSettings() {
        val scan = QRModel().apply { qrResultType = "URL"; qrContent = "https://example.com"; qrResultText = qrContent }
        val page = Intent(app, ScanResultActivity::class.java).putExtra("requestQRModel", scan)
        val clip = app.getSystemService(ClipboardManager::class.java)
        // The same intent is reused, and each putExtra replaces its fromDashboard value.
        assertNull(shadowOf(show(page.putExtra("fromDashboard", true))).nextStartedActivity)
        assertFalse(clip.hasPrimaryClip())
        AppPreference(app).run { enableAuto = true; enableClipboard = true }
        assertNull(shadowOf(show(page.putExtra("fromDashboard", false))).nextStartedActivity)
        assertEquals("https://example.com", clip.primaryClip!!.getItemAt(0).text)
        assertEquals("VIEW https://example.com", desc(shadowOf(show(page.putExtra("fromDashboard", true))).nextStartedActivity))
    }

    /**
     * Delete from the options menu asks for confirmation. Its positive button removes the record
     * and its image file, toasts "Deleted" and finishes the page.
     */
    @Test fun deleteRemovesTheRecordAndItsImage() {
        create(KINDS[4])
        val r = stored { it.isNotEmpty() }.first()
        val a = show(r)
        a.onOptionsItemSelected(shadowOf(a).optionsMenu.findItem(menu_delete))
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(stored { it.isEmpty() }.isEmpty())
        assertFalse(File(r.qrBitmap!!).exists())
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    /**
     * After one record is deleted, a new create still gives a page whose edit acts on the new
     * record, so "world" ends up as the only stored content.
     */
    @Test fun deleteAndEditOnThePageCreateOpensActOnTheStoredRecord() {
        val gone = show(shadowOf(create(KINDS[4])).nextStartedActivity)
        gone.onOptionsItemSelected(shadowOf(gone).optionsMenu.findItem(menu_delete))
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        assertEquals(listOf<QRModel>(), stored { it.isEmpty() })
        val page = show(shadowOf(create(KINDS[4])).nextStartedActivity)
        page.click(ll_edit)
        val edit = show(shadowOf(page).nextStartedActivity)
        edit.findViewById<TextView>(edit1).text = "world"
        edit.click(btnSave)
        assertEquals(listOf("world"), stored { it.single().qrContent == "world" }.map { it.qrContent })
    }

    /**
     * Edit finishes the result page and opens the form filled in. An empty field blocks Save with
     * an error. A saved change keeps the record id, writes a new image that decodes to the new
     * text, and opens the result page with the updated model.
     */
    @Test fun editUpdatesTheSameRecordWithNewTextAndImage() {
        create(KINDS[4])
        val r = stored { it.isNotEmpty() }.first()
        val (id, image) = r.id to r.qrBitmap
        val view = show(r)
        view.click(ll_edit)
        assertTrue(view.isFinishing)
        val a = show(shadowOf(view).nextStartedActivity)
        val field = a.findViewById<TextView>(edit1)
        assertEquals("hello", field.text.toString())
        field.text = ""
        a.click(btnSave)
        assertEquals("Please Enter Text", field.error)
        field.text = "world"
        a.click(btnSave)
        val e = stored { it.first().qrResultText == "world" }.single()
        assertEquals(listOf(id, "world"), listOf(e.id, e.qrContent))
        assertNotEquals(image, e.qrBitmap)
        assertEquals("world", decode(e.qrBitmap!!))
        assertEquals("world", (shadowOf(a).nextStartedActivity.getSerializableExtra("requestQRModel") as QRModel).qrResultText)
    }

    /**
     * The preview's bitmap is checked by decoding it back to the created text.
     */
    @Test fun previewShowsTheSavedImage() {
        val result = show(shadowOf(create(KINDS[4])).nextStartedActivity)
        result.click(ll_view)
        val p = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
        assertEquals("hello", decode((p.findViewById<ImageView>(iv).drawable as BitmapDrawable).bitmap))
    }
}
