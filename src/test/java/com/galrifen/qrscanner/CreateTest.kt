/*
 * Robolectric tests of CreateQRActivity built on the QrKit helpers. For each code kind they fill
 * in the form, generate a code, and check the stored row, the saved image decoded back to the
 * typed text, and the started result page. Other tests check the calendar's zone handling and
 * place coordinates, and that each validation check refuses with its exact field error and stores
 * nothing.
 */
package com.galrifen.qrscanner

import android.net.ConnectivityManager
import android.widget.TextView
import com.galrifen.qrscanner.R.id.*
import com.galrifen.qrscanner.ui.activities.CreateQRActivity
import com.galrifen.qrscanner.ui.activities.PlaceDetailsListener
import com.galrifen.qrscanner.ui.activities.PlaceSelectedListener
import com.galrifen.qrscanner.ui.activities.ScanResultActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.utils.CreateQREnum.*
import `in`.madapps.placesautocomplete.PlaceAPI
import `in`.madapps.placesautocomplete.model.PlaceDetails
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateTest : QrKit() {
    @Test fun eachKindStoresItsCodeAndOpensTheResultPage() {
        KINDS.forEachIndexed { n, k ->
            val a = create(k)
            // Rows build up across the loop, so kind n is row n+1, and first() is expected to be
            // the one just made.
            val r = stored { it.size == n + 1 }.first()
            assertEquals(k.kind.name, k.text, r.qrResultText)
            assertEquals(k.kind.name, r.qrResultType)
            // qrBitmap is the saved image path, and decoding it must give back the exact text.
            assertEquals(k.text, decode(r.qrBitmap!!))
            val next = shadowOf(a).nextStartedActivity
            assertEquals(ScanResultActivity::class.java.name, next.component!!.className)
            // The model reaches ScanResultActivity as a Serializable extra under "requestQRModel".
            assertEquals(k.text, (next.getSerializableExtra("requestQRModel") as QRModel).qrResultText)
            assertEquals("QR code is ready", ShadowToast.getTextOfLatestToast())
            assertTrue(a.isFinishing)
        }
    }

    @Test fun textOutsideLatin1DecodesBackAsTyped() {
        // Devanagari lies outside Latin-1, so this passes only because createQr gives non-EAN
        // formats the UTF-8 hint.
        create(Kind(Text, mapOf(edit1 to "नमस्ते दुनिया"), ""))
        assertEquals("नमस्ते दुनिया", decode(stored { it.isNotEmpty() }.first().qrBitmap!!))
    }

    @Test fun calendarTimesAreWallTimeInTheChosenZoneAndNoonIsAfternoon() {
        val a = open(Calendar, "Asia/Kolkata")
        a.type(mapOf(edit1 to "Party"))
        // A 12:30 start falls in the noon hour, which the test name requires to read as afternoon.
        a.pick(edit4, 2099, 2, 5, 12, 30)
        a.pick(edit5, 2099, 2, 6, 13, 45)
        a.click(generate_qr)
        val r = stored { it.isNotEmpty() }.first()
        // Text and encoded content are compared together, as one pair, against the fixed expected
        // value.
        assertEquals(CALENDAR_IN_KOLKATA, r.qrResultText to r.qrContent)
    }

    @Test fun aPickedPlaceFillsLatitudeThenLongitude() {
        val a = open(GEO)
        // The listeners are called directly with fixed coordinates, so no network lookup is
        // involved.
        PlaceDetailsListener(PlaceSelectedListener(a, PlaceAPI.Builder().build(a)))
            .onPlaceDetailsFetched(PlaceDetails().apply { lat = 48.85; lng = 2.35 })
        idle()
        // Latitude goes in edit2 and longitude in edit3, written without extra digits.
        assertEquals(listOf("48.85", "2.35"), listOf(edit2, edit3).map { a.findViewById<TextView>(it).text.toString() })
    }

    private fun assertRefused(a: CreateQRActivity, field: Int, error: String?) {
        // error is null when the field shows none, which the no-connection case relies on.
        assertEquals(error, a.findViewById<TextView>(field).error?.toString())
        // No started activity means the result page was not opened.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun eachKindsFirstFailingCheckShowsItsFieldError() {
        mapOf(Address to "Enter Name", Email to "Enter Valid email address", Product to "Enter Valid Product No",
            URL to "Enter Valid Url Address!", Text to "Please Enter Text", GEO to "Please Enter Address!",
            Contact to "Please Enter Name", SMS to "Please Enter Valid Number!", Calendar to "Please Enter Description",
            WIFI to "Please Enter Encryption").forEach { (kind, error) ->
            val a = open(kind)
            a.click(generate_qr)
            // For GEO the first check is on the places field; for every other kind it is on edit1.
            assertRefused(a, if (kind == GEO) places_autocomplete else edit1, error)
        }
        // No refused attempt may leave a row behind.
        assertTrue(stored().isEmpty())
    }

    @Test fun laterChecksRefuseShortNumbersBadAddressesAndNoConnection() {
        listOf(
            Triple(KINDS[0].copy(edit2 to "1234"), edit2, "Enter Valid phone number!"),
            Triple(KINDS[0].copy(edit3 to "ann@"), edit3, "Enter Valid email address!"),
            Triple(KINDS[2].copy(edit1 to "400638133393"), edit1, "Enter Valid Product No"),
            Triple(KINDS[3].copy(edit1 to "example.org"), edit1, "Enter Valid Url Address!"),
            Triple(KINDS[6].copy(edit2 to "1234"), edit2, "Please Enter Valid Number!"),
        ).forEach { (k, field, error) -> assertRefused(create(k), field, error) }
        // Removing the active network makes the connection check fail for the next create.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The expected error is null here because this refusal shows a toast, not a field error.
        assertRefused(create(KINDS[5]), edit2, null)
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast())
        assertTrue(stored().isEmpty())
    }
}
