/*
 * Static helpers gathered in a companion object. They switch the resource locale, encode text into
 * ZXing bitmaps, save codes as PNG files, and share those files through a FileProvider. Others
 * hand work to other apps by intent: dialing, SMS, mail, contacts, maps, web search and calendar
 * events. saveImage returns a path that fileUri later wraps for sharing, so saved paths must fall
 * under a directory the ".provider" authority exposes, or getUriForFile throws.
 */
package com.galrifen.qrscanner.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.MediaStore
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.ui.model.QRModel

import engine.app.serviceprovider.Utils

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppUtils {
    companion object {
        /**
         * Same order as R.array.language_list.
         */
        val langCode = arrayOf("en", "fr", "de", "es", "it", "hi")

        fun setLanguage(context: Context, position: Int) {
            val config = context.resources.configuration
            // position indexes langCode directly, so it must be 0 to 5; for example 3 selects
            // "es". Views already inflated keep their old text until recreated.
            config.locale = Locale(langCode[position])
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }

        /**
         * Null when the text can't be encoded in that format.
         */
        fun createQr(text: String, format: BarcodeFormat): Bitmap? {
            return try {
                // EAN-13 gets a wide 600x300 bitmap with no hints; every other format gets 500x500
                // with the UTF-8 charset hint, so text outside Latin-1 encodes as typed.
                if (format == BarcodeFormat.EAN_13) BarcodeEncoder().encodeBitmap(text, format, 600, 300)
                else BarcodeEncoder().encodeBitmap(text, format, 500, 500, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Writes a PNG in the app's pictures folder and returns its path.
         */
        fun saveImage(context: Context, bitmap: Bitmap): String {
            // createTempFile inserts a random part between "qr_" and ".png", so each save makes a
            // new file; if getExternalFilesDir returns null, the system temp directory is used
            // instead.
            val file = File.createTempFile("qr_", ".png", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
            // use closes the stream even if compress throws; PNG is lossless, so the quality 100
            // is ignored.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file.absolutePath
        }

        fun getRealPathFromURI(context: Context, uri: Uri): String? {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                // Reads the media DATA column of the first row as a file path; a null cursor, no
                // row, or a non-content scheme all fall back to uri.path.
                context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) return it.getString(0)
                }
            }
            return uri.path
        }

        private fun fileUri(context: Context, path: String): Uri {
            // The authority is the package name plus ".provider" and must match the app's declared
            // provider.
            return FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
        }

        fun shareImage(context: Context, uri: Uri, type: String, content: String) {
            // Only the path of the given URI is used, rewrapped as a content URI; the read grant
            // lets the receiving app open it.
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, fileUri(context, uri.path!!))
                .putExtra(Intent.EXTRA_TEXT, "$type\n$content")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, null))
        }

        fun shareMultipleFiles(context: Context, models: List<QRModel>) {
            val uris = ArrayList<Uri>()
            val texts = ArrayList<CharSequence>()
            for (model in models) {
                // qrBitmap is the saved PNG path and is asserted non-null, so a model without one
                // throws before any intent is sent.
                uris.add(fileUri(context, model.qrBitmap!!))
                texts.add("${model.qrResultType}\n${model.qrContent}")
            }
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, texts)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, null))
        }

        fun refreshLocalBroadcast(context: Context) {
            // Reaches only receivers registered with LocalBroadcastManager in this process for
            // "ACTION_REFRESH_RECEIVER".
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_REFRESH_RECEIVER"))
        }

        fun checkConnection(context: Context): Boolean = Utils.isNetworkConnected(context)

        fun hideSoftKeyboard(activity: Activity) {
            // With no focused view there is no window token, so nothing is hidden.
            val view = activity.currentFocus ?: return
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun isValidEmail(text: CharSequence): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }

        fun checkCopyToClipboard(context: Context, text: String) {
            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            manager.setPrimaryClip(ClipData.newPlainText("QR", text))
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }

        fun requestPermission(activity: Activity, permission: String) {
            // Request code 1 is fixed, so every permission's result arrives with the same code.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
        }

        fun getDate(millis: Long): String {
            // hh is the 12-hour clock, so the a marker is what tells morning from afternoon.
            return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(millis))
        }

        fun toCalendar(date: Date): Calendar {
            val calendar = Calendar.getInstance()
            calendar.time = date
            return calendar
        }

        fun openDialer(context: Context, number: String) {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        }

        fun sendMSG(context: Context, number: String, body: String?) {
            // smsto: names the recipient; sms_body prefills the message text.
            context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).putExtra("sms_body", body))
        }

        fun sendMail(context: Context, to: String, subject: String?, body: String?) {
            // The bare mailto: URI limits handlers to mail apps; the recipient goes in EXTRA_EMAIL
            // as a one-element array.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(intent)
        }

        fun addToContact(context: Context, number: String, name: String) {
            val intent = Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number)
                .putExtra(ContactsContract.Intents.Insert.NAME, name)
            context.startActivity(intent)
        }

        fun openGoogleMAP(context: Context, lat: String, lng: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng")))
        }

        fun openAddGoogleMAP(context: Context, address: String) {
            // geo:0,0 with q asks the map app to search the text; Uri.encode escapes spaces and
            // commas.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))))
        }

        fun searchOnGoogle(context: Context, query: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(query))))
        }

        fun addEvent(context: Context, title: String, begin: Calendar, end: Calendar) {
            val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.timeInMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.timeInMillis)
            context.startActivity(intent)
        }

        /**
         * The same icons CreateAdapter gives each CreateQREnum kind.
         */
        fun getQRImageType(type: String): Int {
            return when (type) {
                CreateQREnum.Address.name -> R.drawable.ic_address
                // Email and Calendar share one icon; any unlisted name, Text included, falls to
                // ic_text.
                CreateQREnum.Email.name, CreateQREnum.Calendar.name -> R.drawable.ic_email
                CreateQREnum.Product.name -> R.drawable.ic_product
                CreateQREnum.URL.name -> R.drawable.ic_url
                CreateQREnum.GEO.name -> R.drawable.ic_geo
                CreateQREnum.Contact.name -> R.drawable.ic_contact
                CreateQREnum.SMS.name -> R.drawable.ic_sms
                CreateQREnum.WIFI.name -> R.drawable.ic_wifi
                else -> R.drawable.ic_text
            }
        }

        fun getCountryName(name: String?): Int {
            // indexOf gives -1 for a null or unknown name, which coerceAtLeast turns into 0, the
            // first country, so the spinner always gets a usable index.
            return CountryDetails.country.indexOf(name).coerceAtLeast(0)
        }
    }
}
