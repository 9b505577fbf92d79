/*
 * Shows one stored code result and, in edit mode, lets the user change its fields and generate the
 * code again. initializeViews binds the views and reads the QRModel extra. performResultType then
 * splits its display text (getContent) and encoded payload (resultText) into a shared set of
 * generic rows, labels and action buttons chosen by result type. In edit mode, editQRCode relabels
 * those same rows and installs a type-specific save handler that rebuilds resultText and
 * getContent, renders a bitmap with AppUtils.createQr and passes it to startActivitySave.
 * startActivitySave stores the image, updates the record and opens the result page. The calendar
 * path also chains datePicker into timePicker and reads the zone id chosen in setCountryTime.
 */
package com.galrifen.qrscanner.ui.activities

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.wifi.WifiManager
import android.text.InputFilter
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.material.appbar.MaterialToolbar
import com.google.zxing.BarcodeFormat
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils
import com.galrifen.qrscanner.utils.CountryDetails
import com.galrifen.qrscanner.utils.CreateQREnum

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ScanResultActivity : BaseActivity<MainActivityViewModel>() {

    /**
     * Set to the current time each time datePicker opens, and read by timePicker for its initial
     * hour and minute, so timePicker must run after datePicker.
     */
    private var pickerCalendar: Calendar? = null
    /**
     * Hour and minute from the last time-picker callback, in 24-hour form.
     */
    private var mHour: Int = 0
    private var mMinute: Int = 0

    /**
     * Record received in the "requestQRModel" extra; startActivitySave overwrites its fields in
     * place and hands the same object to the repository update.
     */
    private var qrModel: QRModel? = null
    /**
     * Human-readable content, usually one value per line; it is copied, auto-opened, searched and
     * split by line in performResultType, and each save handler rewrites it.
     */
    private var getContent = ""
    /**
     * Encoded payload (vCard, MATMSG, WIFI, geo:, smsto:, VEVENT or plain text) that the save
     * handlers pass to AppUtils.createQr.
     */
    private var resultText: String = ""

    private var mToolbar: MaterialToolbar? = null

    private lateinit var preferences: AppPreference

    /**
     * Generic rows reused by every type, with meaning set per branch. For Address, rl1 is name,
     * rl2 phone, rl3 email, rl6 org, rl7 address, rl8 url, rl9 zip, rl10 city and rl11 country;
     * rl4 and rl5 hold calendar start and end.
     */
    private var rl1: RelativeLayout? = null
    private var rl2: RelativeLayout? = null
    private var rl3: RelativeLayout? = null
    private var rl4: RelativeLayout? = null
    private var rl5: RelativeLayout? = null
    private var rl6: RelativeLayout? = null
    private var rl7: RelativeLayout? = null
    private var rl8: RelativeLayout? = null
    private var rl9: RelativeLayout? = null
    private var rl10: RelativeLayout? = null
    private var rl11: RelativeLayout? = null
    private var contactPick: RelativeLayout? = null
    /**
     * Bound to searchRL; only the GEO edit branch shows it.
     */
    private var rl: RelativeLayout? = null

    /**
     * Paired with the rl rows by number; editText9 to editText11 are bound to the view ids edit10
     * to edit12.
     */
    private var editText1: EditText? = null
    private var editText2: EditText? = null
    private var editText3: EditText? = null
    private var editText4: EditText? = null
    private var editText5: EditText? = null
    private var editText6: EditText? = null
    private var editText7: EditText? = null
    private var editText8: EditText? = null
    private var editText9: EditText? = null
    private var editText10: EditText? = null
    private var editText11: EditText? = null
    private var tvEdit: TextView? = null

    /**
     * Only the labels for rows 1, 2, 3, 7, 10 and 11 are bound; rows without a label here keep
     * whatever text the layout gives them.
     */
    private var textView1: TextView? = null
    private var textView2: TextView? = null
    private var textView3: TextView? = null
    private var textView7: TextView? = null
    private var textView10: TextView? = null
    private var textView11: TextView? = null

    private var scanEdit: LinearLayout? = null
    private var scanRL: LinearLayout? = null

    /**
     * Full entry chosen in the time-zone spinner; getCountryTimeZone is its third space-separated
     * token, used as the TimeZone id when the calendar save builds its times.
     */
    private var countryTimeZone: String? = null
    private var getCountryTimeZone: String? = null

    /**
     * URL-encoded copy of resultText made once in initializeViews; it stays null if encoding
     * throws.
     */
    private var sEncoded: String? = null
    /**
     * Last bitmap produced by a save handler; startActivitySave receives it only when createQr
     * returned non-null.
     */
    private var bitmap: Bitmap? = null

    /**
     * Read from the "isEditEnable" extra; chooses between the read-only action view and the
     * editable form with Save and Cancel.
     */
    private var isEditEnable: Boolean = false
    private var qrRepository: QRRepository? = null

    /**
     * Copied from AppPreference at start, so a change to the preference affects only later
     * launches of this screen.
     */
    private var openAutomatically: Boolean = false
    private var copyToClipboard: Boolean = false

    /**
     * Action buttons; performResultType makes visible and wires only those that fit the current
     * type.
     */
    private var llEdit: LinearLayout? = null
    private var llCopy: LinearLayout? = null
    private var llShare: LinearLayout? = null
    private var llView: LinearLayout? = null

    private var llCall: LinearLayout? = null
    private var llContact: LinearLayout? = null
    private var llEmail: LinearLayout? = null
    private var llMap: LinearLayout? = null
    private var llSms: LinearLayout? = null
    private var llSearch: LinearLayout? = null
    private var llEvent: LinearLayout? = null
    private var llWifi: LinearLayout? = null

    private var btnCancel: Button? = null
    private var btnSave: Button? = null

    /**
     * Date part "dd-MM-yyyy" written by datePicker and completed with " HH:mm" by timePicker
     * before it goes into editText4 or editText5.
     */
    private var pickedDate: String = ""

    /**
     * Start and end in "MMM dd, yyyy hh:mm:ss a" (US) form, built by the calendar save for
     * getContent; they keep their previous value if that parse fails.
     */
    private var formattedSDate: String? = null
    private var formattedEDate: String? = null

    /**
     * Layout inflated by BaseActivity for this screen.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_scan_result
    }

    /**
     * Order matters here: both init methods bind views before performResultType and editQRCode
     * touch them, and qrModel must be read before resultText and getContent are derived from it.
     */
    override fun initializeViews() {
        mToolbar = findViewById(R.id.mToolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        preferences = AppPreference(this)
        qrRepository = QRRepository(this)

        openAutomatically = preferences.enableAuto
        copyToClipboard = preferences.enableClipboard

        initScanValues()
        initResultAction()
        // A missing extra, or one of another type, makes this non-null cast throw and the screen
        // fails to start.
        qrModel = intent.getSerializableExtra("requestQRModel") as QRModel
        // Calling toString on a null result text or content gives the string "null", so these
        // fields are never null.
        resultText = (qrModel?.qrResultText.toString())
        getContent = qrModel?.qrContent.toString()
        findViewById<TextView>(R.id.tvType).text = qrModel?.qrResultType
        println("ScanResultActivity.initializeViews ${qrModel?.qrContent}")
        // Banner ad view from BaseActivity is appended to the adsBanner container.
        val adsBanner = findViewById<LinearLayout>(R.id.adsBanner)
        val adView = getBannerAds()
        adsBanner.addView(adView)

        try {
            sEncoded = URLEncoder.encode(resultText, "UTF-8")
            println("ScanResultActivity.barcodeResult encode $sEncoded")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Comparing with true turns missing extras into false.
        isEditEnable = intent.extras?.getBoolean("isEditEnable", false) == true
        val fromDashboard: Boolean = intent.extras?.getBoolean("fromDashboard", false) == true

        // Runs in both modes, so in edit mode the fields already hold the parsed values when
        // editQRCode relabels them and sets the save handler.
        performResultType(qrModel?.qrResultType)

        // Edit mode hides the action strip (scanRL), shows the Save/Cancel form (scanEdit),
        // installs the save handler and fills the time-zone spinner.
        if (isEditEnable) {
            mToolbar?.title = resources.getString(R.string.edit_details)
            tvEdit?.visibility = View.VISIBLE
            scanEdit?.visibility = View.VISIBLE
            scanRL?.visibility = View.GONE
            editQRCode(qrModel?.qrResultType.toString())
            setCountryTime()
        } else {
            // Read-only mode locks the displayed fields; editText4 and editText5, the calendar
            // dates, are not passed here.
            disableEditText(editText1)
            disableEditText(editText2)
            disableEditText(editText3)
            disableEditText(editText6)
            disableEditText(editText7)
            disableEditText(editText8)
            disableEditText(editText9)
            disableEditText(editText10)
            disableEditText(editText11)

            if (openAutomatically && (fromDashboard)) {
                try {
                    val uri = Uri.parse(getContent)
                    val scheme = uri.scheme?.lowercase(Locale.ROOT)
                    if (scheme == "http" || scheme == "https") {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.addCategory(Intent.CATEGORY_BROWSABLE)
                        i.data = uri
                        startActivity(i)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Copies the display text, not the encoded payload.
            if (copyToClipboard) {
                AppUtils.checkCopyToClipboard(this, getContent)
            }
        }
    }

    /**
     * Binds the shared action strip and the Save/Cancel buttons; the type-specific buttons get
     * their listeners later in performResultType.
     */
    private fun initResultAction() {
        llEdit = findViewById(R.id.ll_edit)
        llCopy = findViewById(R.id.ll_copy)
        llShare = findViewById(R.id.ll_share)
        llView = findViewById(R.id.ll_view)

        llCall = findViewById(R.id.ll_call)
        llContact = findViewById(R.id.ll_contact)
        llEmail = findViewById(R.id.ll_email)
        llMap = findViewById(R.id.ll_map)
        llSms = findViewById(R.id.ll_sms)
        llSearch = findViewById(R.id.ll_search)
        llEvent = findViewById(R.id.ll_event)
        llWifi = findViewById(R.id.ll_wifi)

        scanRL = findViewById(R.id.scanRL)
        scanEdit = findViewById(R.id.scanEdit)
        btnCancel = findViewById(R.id.btnCancel)
        btnSave = findViewById(R.id.btnSave)

        // Cancel closes the screen without saving; changes in the fields are discarded.
        btnCancel?.setOnClickListener { finish() }

        llCopy?.setOnClickListener {
            AppUtils.checkCopyToClipboard(this, getContent)
        }

        // Shares the stored image, whose path string in qrBitmap is parsed as a Uri, together with
        // type and content.
        llShare?.setOnClickListener {
            if (qrModel != null) {
                AppUtils.shareImage(
                    this,
                    Uri.parse(qrModel?.qrBitmap), qrModel?.qrResultType.toString(),
                    qrModel?.qrContent.toString()
                )
            }
        }

        // Calling toString on a null path gives the string "null" as the preview argument.
        llView?.setOnClickListener { showPreviewPage(qrModel?.qrBitmap.toString()) }

        // Opens a fresh copy of this screen in edit mode and closes the current one; finish runs
        // even when qrModel is null and nothing opened.
        llEdit?.setOnClickListener {
            if (qrModel != null) {
                showEditResultPage(qrModel!!, true)
            }
            finish()
        }
    }

    /**
     * Binds the generic rows, fields and labels that both performResultType and editQRCode reuse
     * for every type.
     */
    private fun initScanValues() {
        rl1 = findViewById(R.id.toRL)
        rl2 = findViewById(R.id.smsRL)
        rl3 = findViewById(R.id.mailRL)
        rl4 = findViewById(R.id.tdSRL)
        rl5 = findViewById(R.id.tdERL)
        rl6 = findViewById(R.id.orgRL)
        rl7 = findViewById(R.id.addRL)
        rl8 = findViewById(R.id.urlRL)
        rl = findViewById(R.id.searchRL)
        rl9 = findViewById(R.id.zipRL)
        rl10 = findViewById(R.id.cityRL)
        rl11 = findViewById(R.id.conRL)
        contactPick = findViewById(R.id.contactpicker)

        editText1 = findViewById(R.id.edit1)
        editText2 = findViewById(R.id.edit2)
        editText3 = findViewById(R.id.edit3)
        editText4 = findViewById(R.id.edit4)
        editText5 = findViewById(R.id.edit5)
        editText6 = findViewById(R.id.edit6)
        editText7 = findViewById(R.id.edit7)
        editText8 = findViewById(R.id.edit8)
        editText9 = findViewById(R.id.edit10)
        editText10 = findViewById(R.id.edit11)
        editText11 = findViewById(R.id.edit12)
        tvEdit = findViewById(R.id.tvEdit)

        textView1 = findViewById(R.id.tv1)
        textView2 = findViewById(R.id.tv2)
        textView3 = findViewById(R.id.tv3)
        textView7 = findViewById(R.id.tv7)
        textView10 = findViewById(R.id.tv10)
        textView11 = findViewById(R.id.tv11)
    }

    /**
     * Fills rows and wires action buttons from the stored strings. Two views are prepared:
     * arrContent (getContent by line) and arrResultText (resultText by ";"), and each branch reads
     * whichever its type stores its values in.
     */
    private fun performResultType(qrType: String?) {
        // split always returns at least one element, so arrContent[0] exists even for empty
        // content.
        val arrContent =
            getContent.split("\n").toTypedArray()
        // This loop and the next only log the pieces.
        try {
            for (i in arrContent.indices) {
                println(
                    "ScanResultActivity arrContent[" + i + "] = " + arrContent[i].trim { it <= ' ' } + " " + arrContent.size
                )
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
        // Semicolon split used by the MATMSG and WIFI branches, whose payload keys are separated
        // by ";".
        val arrResultText =
            resultText.split(";").toTypedArray()

        try {
            for (i in arrResultText.indices) {
                println(
                    "ScanResultActivity arrResultText[" + i + "] = " + arrResultText[i].trim { it <= ' ' } + " " + arrResultText.size
                )
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }

        // Compares the stored type string with each CreateQREnum constant's toString(); a type
        // matching none fills no row and sets no action listener.
        when (qrType) {
            CreateQREnum.Address.toString() -> {
                textView1?.text = resources.getString(R.string.full_name)
                textView2?.text = resources.getString(R.string.phone_no)
                textView3?.text = resources.getString(R.string.email_id)

                llEmail?.visibility = View.VISIBLE
                llContact?.visibility = View.VISIBLE
                llCall?.visibility = View.VISIBLE
                llMap?.visibility = View.VISIBLE
                llSearch?.visibility = View.VISIBLE


                // Values default to empty, so a key missing from the vCard leaves its optional row
                // hidden, while rows 1 to 3 show blank.
                var fullName = ""
                var orgName = ""
                var addressName = ""
                var mailName = ""
                var numberName = ""
                var urlName = ""
                try {
                    // Each vCard line keeps only the text between its first and second colon, the
                    // URL line all after its first colon. The first key found in the else-if chain
                    // wins for a given line.
                    val newContent = resultText.split("\n").toTypedArray()
                    for (i in newContent.indices) {
                        println(
                            "ScanResultActivity.onClick [" + i + "] = " + newContent[i].trim { it <= ' ' }
                        )
                        // "BEGIN:", "VERSION:" and "FN:" all contain "N:", so they take this
                        // branch too. For a card written by the Address save, fullName goes
                        // "VCARD", "3.0", ";" (from "N:;") and then the FN value; later lines do
                        // not contain "N:", so the FN value is kept.
                        if (newContent[i].contains("N:")) {
                            fullName = newContent[i].split(":").toTypedArray()[1]
                        } else if (newContent[i].contains("FN:")) {
                            fullName = newContent[i].split(":").toTypedArray()[1]
                        } else if (newContent[i].contains("ORG:")) {
                            orgName = newContent[i].split(":").toTypedArray()[1]
                        } else if (newContent[i].contains("INTERNET:")) {
                            mailName = newContent[i].split(":").toTypedArray()[1]
                        } else if (newContent[i].contains("CELL:")) {
                            numberName = newContent[i].split(":").toTypedArray()[1]
                        } else if (newContent[i].contains("URL:")) {
                            urlName = newContent[i].split(":", limit = 2).toTypedArray()[1]
                        } else if (newContent[i].contains("ADR:")) {
                            addressName = newContent[i].split(":").toTypedArray()[1]
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var zipCode = ""
                var city = ""

                var country = ""
                try {
                    println("ScanResultActivity.onClick $addressName")
                    // The ADR value as written by the Address save is ";;street;city;;zip;country".
                    // Splitting gives seven fields, the first two and the region empty. With fewer
                    // than four fields this throws. addressName then keeps the raw ADR value, and
                    // city, zipCode and country stay empty.
                    val arrAdd =
                        addressName.split(";").toTypedArray()
                    for (i in arrAdd.indices) {
                        println(
                            "ScanResultActivity.onClick arrAdd[" + i + "] = " + arrAdd[i].trim { it <= ' ' }
                        )
                    }
                    // Example: ";;1 Main St;Springfield;;12345;Canada" gives addressName "1 Main St",
                    // city "Springfield", zipCode "12345" and country "Canada".
                    city = arrAdd[3]
                    addressName = arrAdd[2]
                    zipCode = arrAdd[arrAdd.size - 2]
                    country = arrAdd[arrAdd.size - 1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Name, phone and email rows are always shown for Address; the remaining rows only
                // when their value is non-empty.
                rl1?.visibility = View.VISIBLE
                editText1?.setText(fullName)

                rl2?.visibility = View.VISIBLE
                editText2?.setText(numberName)

                rl3?.visibility = View.VISIBLE
                editText3?.setText(mailName)

                if (orgName.isNotEmpty()) {
                    rl6?.visibility = View.VISIBLE
                    editText6?.setText(orgName)
                }

                if (addressName.isNotEmpty()) {
                    rl7?.visibility = View.VISIBLE
                    editText7?.setText(addressName)
                }

                if (urlName.isNotEmpty()) {
                    rl8?.visibility = View.VISIBLE
                    editText8?.setText(urlName)
                }

                if (zipCode.isNotEmpty()) {
                    rl9?.visibility = View.VISIBLE
                    editText9?.setText(zipCode)
                }

                if (city.isNotEmpty()) {
                    rl10?.visibility = View.VISIBLE
                    editText10?.setText(city)
                }

                if (country.isNotEmpty()) {
                    rl11?.visibility = View.VISIBLE
                    editText11?.setText(country)
                    // Called after editText11 is filled, because setCountry reads that text to
                    // preselect the country in its spinner.
                    setCountry()
                }

                // These listeners use the values parsed above, not whatever the fields hold when
                // tapped.
                llEmail?.setOnClickListener { AppUtils.sendMail(this, mailName, null, null) }

                llContact?.setOnClickListener {
                    AppUtils.addToContact(this, numberName, fullName)
                }

                llCall?.setOnClickListener { AppUtils.openDialer(this, numberName) }

                // The map query joins street, city and zip with spaces, for example "1 Main St
                // Springfield 12345"; country is not included.
                llMap?.setOnClickListener { AppUtils.openAddGoogleMAP(this, "$addressName $city $zipCode") }

                llSearch?.setOnClickListener { AppUtils.searchOnGoogle(this, urlName) }
            }
            CreateQREnum.Email.toString() -> {
                llEmail?.visibility = View.VISIBLE

                var to = ""
                var sub = ""
                var body = ""
                // Each part is parsed separately, so a missing piece leaves only its own value
                // empty and its row hidden.
                try {
                    to = arrResultText[0].split("TO:").toTypedArray()[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    sub = arrResultText[1].split("SUB:").toTypedArray()[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    body = arrResultText[2].split("BODY:").toTypedArray()[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (to.isNotEmpty()) {
                    textView1?.text = resources.getString(R.string.email_id)
                    rl1?.visibility = View.VISIBLE
                    editText1?.setText(to)
                }
                if (sub.isNotEmpty()) {
                    textView2?.text = resources.getString(R.string.subject)
                    rl2?.visibility = View.VISIBLE
                    editText2?.setText(sub)
                }
                if (body.isNotEmpty()) {
                    textView3?.text = resources.getString(R.string.message)
                    rl3?.visibility = View.VISIBLE
                    editText3?.setText(body)
                }

                llEmail?.setOnClickListener { AppUtils.sendMail(this, to, sub, body) }
            }
            // Product, URL and Text show getContent unchanged in row 1 with a different label.
            CreateQREnum.Product.toString() -> {
                llSearch?.visibility = View.VISIBLE
                rl1?.visibility = View.VISIBLE
                editText1?.setText(getContent)
                textView1?.text = resources.getString(R.string.product)
                llSearch?.setOnClickListener { AppUtils.searchOnGoogle(this, getContent) }
            }
            CreateQREnum.URL.toString() -> {
                llSearch?.visibility = View.VISIBLE
                rl1?.visibility = View.VISIBLE
                editText1?.setText(getContent)
                textView1?.text = resources.getString(R.string.url)
                // Opens getContent as a view intent; content no app can handle throws, and that is
                // only logged.
                llSearch?.setOnClickListener {
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(getContent)
                        startActivity(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            CreateQREnum.Text.toString() -> {
                llSearch?.visibility = View.VISIBLE
                rl1?.visibility = View.VISIBLE
                editText1?.setText(getContent)
                textView1?.text = resources.getString(R.string.text)
                // Plain text is handed to a view intent just like a URL; when no app accepts it,
                // the error is only logged.
                llSearch?.setOnClickListener {
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(getContent)
                        startActivity(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // getContent is "lat,lng" as written by the GEO save: "12.9,77.5" gives latitude
            // "12.9" and longitude "77.5". Text with no comma sets latitude, then the index 1 read
            // throws, so longitude stays empty and its row hidden.
            CreateQREnum.GEO.toString() -> {
                llMap?.visibility = View.VISIBLE
                var latitude = ""
                var longitude = ""
                try {
                    val latLng =
                        arrContent[0].split(",").toTypedArray()
                    latitude = latLng[0]
                    longitude = latLng[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (latitude.isNotEmpty()) {
                    rl2?.visibility = View.VISIBLE
                    textView2?.text = resources.getString(R.string.latitude)
                    editText2?.setText(latitude)
                }
                if (longitude.isNotEmpty()) {
                    rl3?.visibility = View.VISIBLE
                    textView3?.text = resources.getString(R.string.longitude)
                    editText3?.setText(longitude)
                }
                llMap?.setOnClickListener { AppUtils.openGoogleMAP(this, latitude, longitude) }
            }
            // getContent is the number on line one and an optional name on line two, as the
            // Contact save writes it.
            CreateQREnum.Contact.toString() -> {
                rl2?.visibility = View.VISIBLE
                textView2?.text = resources.getString(R.string.contact)
                editText2?.setText(arrContent[0])

                if (arrContent.size > 1 && arrContent[1].isNotEmpty()) {
                    rl1?.visibility = View.VISIBLE
                    textView1?.text = resources.getString(R.string.name)
                    editText1?.setText(arrContent[1])
                }

                llCall?.visibility = View.VISIBLE
                // Without CALL_PHONE granted, the first tap only requests the permission and
                // returns; the dial intent starts on a later tap once it is granted.
                llCall?.setOnClickListener {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + arrContent[0])
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        AppUtils.requestPermission(
                            this,
                            Manifest.permission.CALL_PHONE,
                        )
                        return@setOnClickListener
                    }
                    this.startActivity(intent)
                }

                llContact?.visibility = View.VISIBLE
                // A single-line content makes arrContent[1] throw, so the contact is added again
                // with an empty name.
                llContact?.setOnClickListener {
                    try {
                        AppUtils.addToContact(this, arrContent[0], arrContent[1])
                    } catch (e: Exception) {
                        AppUtils.addToContact(this, arrContent[0], "")
                    }
                }
            }
            // getContent holds the number on line one and the message on line two; with no second
            // line the SMS is opened with a null body.
            CreateQREnum.SMS.toString() -> {
                rl1?.visibility = View.VISIBLE
                editText1?.setText(arrContent[0])

                if (arrContent.size > 1 && arrContent[1].isNotEmpty()) {
                    rl2?.visibility = View.VISIBLE
                    editText2?.setText(arrContent[1])
                }

                llSms?.visibility = View.VISIBLE
                llSms?.setOnClickListener {
                    try {
                        AppUtils.sendMSG(this, arrContent[0], arrContent[1])
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        AppUtils.sendMSG(this, arrContent[0], null)
                    }
                }
            }
            // getContent holds the description, then start and end in "MMM dd,yyyy hh:mm:ss a"
            // form, one per line, as the calendar save writes them.
            CreateQREnum.Calendar.toString() -> {
                llEvent?.visibility = View.VISIBLE
                var description = ""
                try {
                    description = arrContent[0]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (description.isNotEmpty()) {
                    rl1?.visibility = View.VISIBLE
                    textView1?.text = resources.getString(R.string.description)
                    editText1?.setText(description)
                }
                // A missing or unparsable line leaves the date null and its row hidden.
                var st: Date? = null
                val dateFormat = SimpleDateFormat("MMM dd,yyyy hh:mm:ss a", Locale.US)
                try {
                    st = dateFormat.parse(arrContent[1])
                    println("1091 date1 $st")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var et: Date? = null

                try {
                    et = dateFormat.parse(arrContent[2])
                    println("1091 date2 $et")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (st != null) {
                    rl4?.visibility = View.VISIBLE
                    // Shows the default Date.toString form in the device zone; in edit mode
                    // convertToCustomFormat rewrites this text.
                    editText4?.setText(st.toString())
                }

                if (et != null) {
                    rl5?.visibility = View.VISIBLE
                    editText5?.setText(et.toString())
                }

                // The event is added only when both dates parsed; otherwise the tap does nothing.
                llEvent?.setOnClickListener {
                    if (st != null && et != null) {
                        AppUtils.addEvent(
                            this,
                            description,
                            AppUtils.toCalendar(st),
                            AppUtils.toCalendar(et)
                        )
                    }
                }
            }
            // Reads "WIFI:T:WPA;S:Home;P:secret;". The ";" split gives "WIFI:T:WPA", "S:Home" and
            // "P:secret", and each key split keeps the text between the first and second key
            // match, so the values are "WPA", "Home" and "secret". A ";" in a value cuts it short.
            CreateQREnum.WIFI.toString() -> {
                llWifi?.visibility = View.VISIBLE
                var encryption = ""
                try {
                    encryption = arrResultText[0].split("T:").toTypedArray()[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var ssid = ""
                try {
                    ssid = arrResultText[1].split("S:").toTypedArray()[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var pass = ""
                try {
                    pass = arrResultText[2].split("P:").toTypedArray()[1]
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A known encryption also reveals the SSID and password rows, even when those
                // values are empty.
                if (encryption.isNotEmpty()) {
                    rl1?.visibility = View.VISIBLE
                    textView1?.text = resources.getString(R.string.encryption)
                    editText1?.setText(encryption)

                    rl2?.visibility = View.VISIBLE
                    rl3?.visibility = View.VISIBLE
                }

                if (ssid.isNotEmpty()) {
                    rl2?.visibility = View.VISIBLE
                    textView2?.text = resources.getString(R.string.ssid)
                    editText2?.setText(ssid)
                }

                if (pass.isNotEmpty()) {
                    rl3?.visibility = View.VISIBLE
                    textView3?.text = resources.getString(R.string.password)
                    editText3?.setText(pass)
                }

                // Only switches Wi-Fi on through WifiManager; the SSID and password parsed above
                // are not used.
                llWifi?.setOnClickListener {
                    val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                    wifiManager.isWifiEnabled = true
                }
            }
        }
    }

    /**
     * Asks for confirmation, then removes the record and its image file, announces the change and
     * closes the screen; No only dismisses the dialog.
     */
    private fun deleteQR() {
        val builder = AlertDialog.Builder(this@ScanResultActivity)
        builder.setTitle(resources.getString(R.string.delete_image))
        builder.setMessage(resources.getString(R.string.photo_delete_msg))
            .setPositiveButton(
                resources.getString(R.string.yes)
            ) { _, _ ->

                val uri = Uri.parse(qrModel?.qrBitmap)
                // Resolves the stored image Uri to a file path before the record is deleted; the
                // file is removed only if that path exists.
                val file = File(AppUtils.getRealPathFromURI(this, uri).toString())
                // Throws if the screen has no model.
                qrRepository?.deleteQR(qrModel!!)
                if (file.exists()) {
                    file.delete()
                }
                Toast.makeText(
                    this,
                    resources.getString(R.string.image_delete),
                    Toast.LENGTH_SHORT
                )
                    .show()
                // Broadcast so other screens can reload their lists after the deletion.
                AppUtils.refreshLocalBroadcast(this)
                finish()
            }
            .setNegativeButton(
                resources.getString(R.string.no)
            ) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Prepares the form for editing one type: shows the rows it uses, marks labels through
     * imp_suffix, and sets a Save handler that validates, rebuilds resultText and getContent, then
     * saves. A type matching no branch leaves Save without a listener.
     */
    private fun editQRCode(qrType: String?) {
        when (qrType) {
            CreateQREnum.Address.toString() -> {
                rl1?.visibility = View.VISIBLE
                rl2?.visibility = View.VISIBLE
                rl3?.visibility = View.VISIBLE
                rl6?.visibility = View.VISIBLE
                rl7?.visibility = View.VISIBLE
                rl8?.visibility = View.VISIBLE
                rl9?.visibility = View.VISIBLE
                rl10?.visibility = View.VISIBLE
                rl11?.visibility = View.VISIBLE

                // Numeric keyboard for the phone, and an email input type for the email field.
                editText2?.inputType = InputType.TYPE_CLASS_NUMBER
                editText3?.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS

                textView1?.text =
                    resources.getString(
                        R.string.imp_suffix,
                        resources.getString(R.string.full_name)
                    )
                textView2?.text =
                    resources.getString(
                        R.string.imp_suffix,
                        resources.getString(R.string.phone_no)
                    )
                textView3?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.email_id))
                textView7?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.address))
                textView10?.text =
                    resources.getString(
                        R.string.imp_suffix,
                        resources.getString(R.string.zip_code)
                    )
                textView11?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.city))

                // Checks run in order: name, phone of at least 10 characters, non-empty valid
                // email, then address, zip, city and country. Only the first failure is shown. For
                // example, a 9-digit phone stops at the phone error.
                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Enter Name")
                    } else {
                        val email = editText3?.text.toString()
                        val phone = editText2?.text.toString()
                        if (phone.isNotEmpty() && phone.length >= 10) {
                            if (email.isNotEmpty()) {
                                if (AppUtils.isValidEmail(email)) {

                                    // At this point the email is valid; the remaining empty-field
                                    // checks each show their own error.
                                    if (editText7?.length() == 0) {
                                        showEditTextError(editText7, "Enter Address")
                                    } else if (editText9?.length() == 0) {
                                        showEditTextError(editText9, "Enter Valid ZipCode")
                                    } else if (editText10?.length() == 0) {
                                        showEditTextError(editText10, "Enter City")
                                    } else if (editText11?.length() == 0) {
                                        showEditTextError(editText11, "Enter Country")
                                    } else {
                                        // ADR puts two empty fields before
                                        // street;city;;zip;country. Because of this, the Address
                                        // view reads zip at size-2 and country at size-1. N, the
                                        // work phone and the fax are written empty.
                                        resultText = """
                                                BEGIN:VCARD
                                                VERSION:3.0
                                                N:;
                                                FN:${editText1?.text}
                                                ORG:${editText6?.text}
                                                TEL;WORK;VOICE:
                                                TEL;CELL:${editText2?.text}
                                                TEL;FAX:
                                                ADR:;;${editText7?.text};${editText10?.text};;${editText9?.text};${editText11?.text}
                                                EMAIL;WORK;INTERNET:${editText3?.text}
                                                URL:${editText8?.text}
                                                END:VCARD
                                                """.trimIndent()

                                        // Display text lists the fields one per line, inserting
                                        // the organisation as line two only when it is non-empty.
                                        getContent =
                                            if (editText6?.length() == 0) {
                                                """
                                                     ${editText1?.text}
                                                     ${editText2?.text}
                                                     ${editText7?.text}
                                                     ${editText10?.text}
                                                     ${editText9?.text}
                                                     ${editText11?.text}
                                                     ${editText3?.text}
                                                     ${editText8?.text}
                                                     """.trimIndent()
                                            } else {
                                                """
                                                     ${editText1?.text}
                                                     ${editText6?.text}
                                                     ${editText2?.text}
                                                     ${editText7?.text}
                                                     ${editText10?.text}
                                                     ${editText9?.text}
                                                     ${editText11?.text}
                                                     ${editText3?.text}
                                                     ${editText8?.text}
                                                     """.trimIndent()
                                            }
                                        try {
                                            // A null bitmap shows the retry toast; an exception is
                                            // only logged, so the user gets no message.
                                            bitmap = AppUtils.createQr(
                                                resultText,
                                                BarcodeFormat.QR_CODE
                                            )
                                            if (bitmap != null) {
                                                startActivitySave(
                                                    bitmap!!, BarcodeFormat.QR_CODE.name,
                                                    getContent,
                                                    CreateQREnum.Address.name, resultText
                                                )
                                            } else {
                                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Returning here skips the email error below; any path that
                                    // falls out of the valid-email branch reaches it.
                                    return@setOnClickListener
                                }

                            }
                            // Reached when the email is empty or fails AppUtils.isValidEmail.
                            showEditTextError(editText3, "Enter Valid email address!")
                        } else {
                            showEditTextError(editText2, "Enter Valid phone number!")
                        }
                    }
                }
            }
            CreateQREnum.Email.toString() -> {
                rl1?.visibility = View.VISIBLE
                rl2?.visibility = View.VISIBLE
                rl3?.visibility = View.VISIBLE
                editText1?.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                textView1?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.email_id))
                textView2?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.subject))
                textView3?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.message))

                // Recipient must be non-empty and valid; subject and body are both required.
                // Falling out of the inner branches ends at the email error.
                btnSave?.setOnClickListener {
                    val to = editText1?.text.toString()
                    if (to.isNotEmpty()) {
                        if (AppUtils.isValidEmail(to)) {
                            if (editText2?.length() == 0) {
                                showEditTextError(editText2, "Enter Text")
                            } else if (editText3?.length() == 0) {
                                showEditTextError(editText3, "Enter Text")
                            } else {
                                val toE = "MATMSG:TO:" + editText1?.text.toString() + ";"
                                val subE = "SUB:" + editText2?.text.toString() + ";"
                                val bodyE = "BODY:" + editText3?.text.toString() + ";"
                                resultText =
                                    toE + subE + bodyE
                                getContent = """
                                ${editText1?.text}
                                ${editText2?.text}
                                ${editText3?.text}
                              """.trimIndent()
                                try {
                                    bitmap =
                                        AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                                    if (bitmap != null) {
                                        startActivitySave(
                                            bitmap!!, BarcodeFormat.QR_CODE.name,
                                            getContent, CreateQREnum.Email.name, resultText
                                        )
                                    } else {
                                        showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            return@setOnClickListener
                        }
                    }
                    showEditTextError(editText1, "Enter Valid email address")
                }
            }
            // Product codes are saved as EAN-13, so exactly 13 characters are accepted; 12 or 14
            // get the same error as an empty field.
            CreateQREnum.Product.toString() -> {
                rl1?.visibility = View.VISIBLE
                editText1?.inputType = InputType.TYPE_CLASS_NUMBER
                textView1?.text =
                    resources.getString(
                        R.string.imp_suffix,
                        resources.getString(R.string.product_no)
                    )

                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Enter Valid Product No")
                    } else if (editText1?.length() == 13) {
                        getContent = editText1?.text.toString()
                        resultText = editText1?.text.toString()
                        try {
                            bitmap = AppUtils.createQr(resultText, BarcodeFormat.EAN_13)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!, BarcodeFormat.EAN_13.name, getContent,
                                    CreateQREnum.Product.name, resultText
                                )
                            } else {
                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        showEditTextError(editText1, "Enter Valid Product No")
                    }
                }
            }
            CreateQREnum.URL.toString() -> {
                rl1?.visibility = View.VISIBLE
                textView1?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.url))

                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Enter Valid Url Address!")
                    } else {
                        val edUrl = editText1?.text.toString()

                        if (edUrl.contains("http://") || edUrl.contains("https://") || edUrl.contains("www.") || edUrl.contains(
                                "https://www"
                            ) || edUrl.contains(".com")
                        ) {
                            getContent = editText1?.text.toString()
                            resultText = editText1?.text.toString()
                            try {
                                bitmap =
                                    AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                                if (bitmap != null) {
                                    startActivitySave(
                                        bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                        CreateQREnum.URL.name, resultText
                                    )
                                } else {
                                    showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            showEditTextError(editText1, "Enter Valid Url Address!")
                        }
                    }
                }
            }
            // Any non-empty text is saved unchanged as both display text and payload.
            CreateQREnum.Text.toString() -> {
                rl1?.visibility = View.VISIBLE
                textView1?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.text))

                btnSave?.visibility = View.VISIBLE
                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Please Enter Text")
                    } else {
                        getContent = editText1?.text.toString()
                        resultText = editText1?.text.toString()
                        try {
                            bitmap =
                                AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                    CreateQREnum.Text.name, resultText
                                )
                            } else {
                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Save requires AppUtils.checkConnection; with no connection only a toast appears.
            CreateQREnum.GEO.toString() -> {
                rl?.visibility = View.VISIBLE
                rl2?.visibility = View.VISIBLE
                rl3?.visibility = View.VISIBLE

                textView2?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.latitude))
                textView3?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.longitude))
                btnSave?.visibility = View.VISIBLE
                btnSave?.setOnClickListener {
                    if (AppUtils.checkConnection(this)) {
                        // With either coordinate empty the tap does nothing and shows no error.
                        if (editText2?.length() != 0 && editText3?.length() != 0) {
                            // Display text "12.9,77.5" is what the GEO view branch splits on ",";
                            // the payload adds the "geo:" prefix.
                            getContent = "${editText2?.text},${editText3?.text}"
                            resultText = "geo:${editText2?.text},${editText3?.text}"

                            try {
                                bitmap =
                                    AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                                if (bitmap != null) {
                                    startActivitySave(
                                        bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                        CreateQREnum.GEO.name, resultText
                                    )
                                } else {
                                    showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        showToastMsg(resources.getString(R.string.check_internet))
                    }
                }
            }
            // Phone must be at least 10 characters; display text puts the number first and the
            // name second, matching the order the Contact view branch reads.
            CreateQREnum.Contact.toString() -> {
                contactPick?.visibility = View.VISIBLE
                rl1?.visibility = View.VISIBLE
                rl2?.visibility = View.VISIBLE
                textView1?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.name))
                textView2?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.contact))

                editText2?.inputType = InputType.TYPE_CLASS_NUMBER
                btnSave?.visibility = View.VISIBLE
                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Please Enter Name")
                    } else if (editText2?.length() == 0 || editText2?.length()!! < 10) {
                        showEditTextError(editText2, "Please Enter Valid Number!")
                    } else {
                        getContent = """
                            ${editText2?.text}
                            ${editText1?.text}
                        """.trimIndent()

                        // Payload example: "tel:5551234567" on line one and the name on line two.
                        resultText = """
                            tel:${editText2?.text}
                            ${editText1?.text}
                        """.trimIndent()
                        try {
                            bitmap =
                                AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                    CreateQREnum.Contact.name, resultText
                                )
                            } else {
                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Number must be at least 10 characters and the message non-empty.
            CreateQREnum.SMS.toString() -> {
                rl1?.visibility = View.VISIBLE
                rl2?.visibility = View.VISIBLE
                textView1?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.to))
                textView2?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.sms))

                editText1?.inputType = InputType.TYPE_CLASS_NUMBER
                btnSave?.visibility = View.VISIBLE
                btnSave?.setOnClickListener {
                    if (editText1?.length()!! < 10) {
                        showEditTextError(editText1, "Please Enter Valid Number!")
                    } else if (editText2?.length() == 0) {
                        showEditTextError(editText2, "Please Enter Text")
                    } else {
                        getContent = """
                            ${editText1?.text}
                            ${editText2?.text}
                        """.trimIndent()

                        // Payload joins number and message with colons, for example
                        // "smsto:5551234567:Hello"; display text keeps them on separate lines.
                        resultText = "smsto:" + editText1?.text.toString() +
                                ":" + editText2?.text.toString()

                        try {
                            bitmap =
                                AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                    CreateQREnum.SMS.name, resultText
                                )
                            } else {
                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Calendar editing: fields are rewritten to the picker's text form, the date fields
            // open the date-then-time pickers, and Save turns both values into a VEVENT.
            CreateQREnum.Calendar.toString() -> {
                rl1?.visibility = View.VISIBLE
                rl4?.visibility = View.VISIBLE
                rl5?.visibility = View.VISIBLE

                textView1?.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.description)
                )

                btnSave?.visibility = View.VISIBLE

                // Converts the Date.toString text left by performResultType so the fields start in
                // a form the Save parser below can split.
                val startText = convertToCustomFormat(editText4?.text.toString())
                val endText = convertToCustomFormat(editText5?.text.toString())

                editText4?.setText(startText)
                editText5?.setText(endText)
                // Target 0 fills the start field and target 1 the end field.
                editText4?.setOnClickListener {
                    AppUtils.hideSoftKeyboard(this)
                    datePicker(0)
                }

                editText5?.setOnClickListener {
                    AppUtils.hideSoftKeyboard(this)
                    datePicker(1)
                }

                // Description and both dates are required; after that every parse step is inside
                // one try, so text not in "dd-MM-yyyy HH:mm" form makes the save stop with only a
                // logged error.
                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Please Enter Description")
                    } else if (editText4?.length() == 0) {
                        showEditTextError(editText4, "Please Select Date")
                    } else if (editText5?.length() == 0) {
                        showEditTextError(editText5, "Please Select Date")
                    } else {
                        try {
                            // "05-03-2024 09:07" splits into "05-03-2024" and "09:07", then into
                            // day 5, month 3, year 2024, hour 9 and minute 7.
                            val startDateTime = editText4?.text.toString()
                            val startList =
                                startDateTime.split(" ").toTypedArray()
                            val sDayList =
                                startList[0].split("-").toTypedArray()
                            val sTimeList =
                                startList[1].split(":").toTypedArray()

                            val sDay = sDayList[0].toInt()
                            // Calendar takes a 0-based month, so "03" becomes 2.
                            val sMonth = sDayList[1].toInt() - 1
                            val sYear = sDayList[2].toInt()
                            val sHour = sTimeList[0].toInt()
                            val sMinute = sTimeList[1].toInt()

                            val endDateTime = editText5?.text.toString()
                            val endList = endDateTime.split(" ").toTypedArray()
                            val eDayList =
                                endList[0].split("-").toTypedArray()
                            val eTimeList =
                                endList[1].split(":").toTypedArray()

                            val eDay = eDayList[0].toInt()
                            val eMonth = eDayList[1].toInt() - 1
                            val eYear = eDayList[2].toInt()
                            val eHour = eTimeList[0].toInt()
                            val eMinute = eTimeList[1].toInt()

                            println("ScanResultActivity.onClick 1 > $sYear $sMonth $sDay")
                            println("ScanResultActivity.onClick 2 > $eYear $eMonth $eDay")

                            // Pattern without a locale; Z prints the offset, which is "+0000" once
                            // the zone below is UTC.
                            val formatter: DateFormat =
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                            // The picked fields are wall-clock time in the selected zone. They are
                            // rendered in UTC, which the Z of DTSTART/DTEND states.
                            formatter.timeZone = TimeZone.getTimeZone("UTC")
                            // One Calendar in the chosen zone is reused for both ends; set
                            // overwrites year through seconds each time, so the start values do
                            // not carry into the end. Milliseconds stay from creation, but the
                            // pattern has no field for them. An id TimeZone does not recognise
                            // gives GMT.
                            val inZone = Calendar.getInstance(TimeZone.getTimeZone(getCountryTimeZone))
                            // 1900 is added to the year, as the deprecated Date constructor does; it is subtracted again below
                            val sDate = formatter.format(
                                inZone.apply { set(sYear + 1900, sMonth, sDay, sHour, sMinute, 0) }.time
                            )
                            println("ScanResultActivity.datePicker 1 > $sDate")
                            // Same steps as for the start.
                            val eDate = formatter.format(inZone.apply { set(eYear + 1900, eMonth, eDay, eHour, eMinute, 0) }.time)
                            println("ScanResultActivity.datePicker 2 >$eDate")
                            // Each string is cut at "T", then at "-" and ":", to get separate
                            // year, month, day, hour and minute pieces. beginTime[1] holds only the
                            // minutes, because the seconds and offset stay in beginTime[2].
                            val beginParts = sDate.split("T").toTypedArray()
                            val endParts = eDate.split("T").toTypedArray()

                            println("ScanResultActivity.onTimeSet " + beginParts[0] + " " + beginParts[1])

                            // Yields the year, month and day pieces plus hour and minute pieces
                            // that DTSTART and DTEND are assembled from.
                            val beginDate = beginParts[0].split("-").toTypedArray()
                            val endDate = endParts[0].split("-").toTypedArray()
                            val beginTime = beginParts[1].split(":").toTypedArray()
                            val endTime = endParts[1].split(":").toTypedArray()
                            println(
                                "ScanResultActivity.onClick " + (beginDate[0].toInt() - 1900) + beginDate[1] + beginDate[2] + "T" +
                                        beginTime[0] + beginTime[1] + "00" + "Z"
                            )

                            // Second parse of the same field text, used only for the display lines
                            // in getContent; a failure here is logged and the formatted strings
                            // keep their old values.
                            try {
                                val sDateString = editText4?.text.toString()
                                val eDateString = editText5?.text.toString()
                                val simpleDateFormat =
                                    SimpleDateFormat("dd-MM-yyyy HH:mm")

                                //SimpleDateFormat in AM/PM format

                                val displayFormatter: DateFormat =
                                    SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.US)

                                //Now both of them in java.util.Date object
                                val sTime = simpleDateFormat.parse(sDateString)
                                val eTime = simpleDateFormat.parse(eDateString)

                                // Example: "05-03-2024 09:07" formats as "Mar 05, 2024 09:07:00
                                // AM".
                                if (sTime != null) {
                                    formattedSDate = displayFormatter.format(sTime)
                                }

                                if (eTime != null) {
                                    formattedEDate = displayFormatter.format(eTime)
                                }


                                println("CaptureActivity.onCreate $formattedSDate $formattedEDate")
                            } catch (e: Exception) {
                                println("CaptureActivity.onCreate $e")
                            }

                            // Three display lines read back by the Calendar view branch; a
                            // formatted date still null prints as "null".
                            getContent =
                                """
                                    ${editText1?.text}
                                    $formattedSDate
                                    $formattedEDate
                                """.trimIndent()

                            // DTSTART and DTEND are built from the formatted strings, not from the
                            // picker values. Example: start "05-03-2024 09:07" in Asia/Kolkata
                            // becomes 09:07 there on 5 March 3924. It formats as
                            // "3924-03-05T03:37:00+0000" and yields "DTSTART:20240305T033700Z", the
                            // hour in UTC.
                            resultText =
                                """
                                    BEGIN:VEVENT
                                    SUMMARY:${editText1?.text}
                                    DTSTART:${beginDate[0].toInt() - 1900}${beginDate[1]}${beginDate[2]}T${beginTime[0]}${beginTime[1]}00Z
                                    DTEND:${endDate[0].toInt() - 1900}${endDate[1]}${endDate[2]}T${endTime[0]}${endTime[1]}00Z
                                    END:VEVENT
                                """.trimIndent()
                            bitmap = AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                    CreateQREnum.Calendar.name, resultText
                                )
                            } else {
                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Encryption, network name and password are all required.
            CreateQREnum.WIFI.toString() -> {
                rl1?.visibility = View.VISIBLE
                rl2?.visibility = View.VISIBLE
                rl3?.visibility = View.VISIBLE
                textView1?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.encryption))
                textView2?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.ssid))
                textView3?.text =
                    resources.getString(R.string.imp_suffix, resources.getString(R.string.password))
                // Letters typed into the encryption field become upper case, so "wpa" is stored as
                // "WPA".
                editText1?.filters = arrayOf(
                    InputFilter.AllCaps()
                )
                btnSave?.visibility = View.VISIBLE
                btnSave?.setOnClickListener {
                    if (editText1?.length() == 0) {
                        showEditTextError(editText1, "Please Enter Encryption")
                    } else if (editText2?.length() == 0) {
                        showEditTextError(
                            editText2, "Please Enter Network Name"
                        )
                    } else if (editText3?.length() == 0) {
                        showEditTextError(editText3, "Please Enter Password")
                    } else {
                        // Display text holds encryption and network name only; the password
                        // appears just in the payload.
                        getContent = """
                            ${editText1?.text}
                            ${editText2?.text}
                        """.trimIndent()

                        // Example payload "WIFI:T:WPA;S:Home;P:secret;", the layout the WIFI view
                        // branch splits on ";".
                        resultText =
                            "WIFI:T:" + editText1?.text.toString() + ";" + "S:" + editText2?.text.toString() +
                                    ";" + "P:" + editText3?.text.toString() + ";"
                        try {
                            bitmap =
                                AppUtils.createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!, BarcodeFormat.QR_CODE.name, getContent,
                                    CreateQREnum.WIFI.name, resultText
                                )
                            } else {
                                showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared final step of every save handler. It writes the bitmap to storage, overwrites the
     * model's content, format, time, image path, type and payload, updates the stored record,
     * opens the result page for it and closes this screen.
     */
    private fun startActivitySave(
        bitmap: Bitmap,
        qrFormat: String,
        content: String,
        resultType: String,
        resultText: String
    ) {
        // The returned path string is later parsed back with Uri.parse for sharing, preview and
        // deletion.
        val qrImagePath = AppUtils.saveImage(this, bitmap)
        qrModel?.qrContent = content
        qrModel?.qrFormat = qrFormat
        // Each save stamps the current time and clears the favourite flag.
        qrModel?.qrTime = System.currentTimeMillis()
        qrModel?.qrBitmap = qrImagePath
        qrModel?.qrResultType = resultType
        qrModel?.qrResultText = resultText
        qrModel?.isFavourite = false
        // updateQR changes the existing record rather than inserting a new one; a null model
        // throws here.
        qrRepository?.updateQR(qrModel!!)

        // The new page is opened in view mode, so it shows actions for the updated record.
        showScanResultPage(qrModel!!,false)
        showToastMsg(resources.getString(R.string.qr_created_successfully))
        AppUtils.refreshLocalBroadcast(this)
        finish()
    }

    /**
     * target picks the field: 0 writes editText4 (start), 1 writes editText5 (end). Any other
     * value sets nothing.
     */
    private fun datePicker(target: Int) {
        // The dialog opens on today's date.
        pickerCalendar = Calendar.getInstance()
        val mYear = pickerCalendar!!.get(Calendar.YEAR)
        val mMonth = pickerCalendar!!.get(Calendar.MONTH)
        val mDay = pickerCalendar!!.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog =
            DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    val monthM = monthOfYear + 1
                    val month = (if (monthM < 10) "0$monthM" else monthM).toString()
                    val d = if (dayOfMonth < 10) "0$dayOfMonth" else "" + dayOfMonth
                    pickedDate = "$d-$month-$year"
                    // The time picker opens only after a date is chosen. It appends to pickedDate,
                    // which must already hold the date part.
                    timePicker(target)
                }, mYear, mMonth, mDay
            )
        datePickerDialog.show()
    }

    /**
     * This relies on pickerCalendar being set by datePicker; calling it first throws.
     */
    private fun timePicker(target: Int) {
        // Initial time is the moment datePicker was opened.
        mHour = pickerCalendar!!.get(Calendar.HOUR_OF_DAY)
        mMinute = pickerCalendar!!.get(Calendar.MINUTE)

        // Launch Time Picker Dialog
        val timePickerDialog =
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    mHour = hourOfDay
                    mMinute = minute
                    // Zero-padded 24-hour values, so 9:07 becomes "09:07" and the field reads
                    // "05-03-2024 09:07", the form the calendar Save splits.
                    val hourS = if (mHour < 10) "0$mHour" else "" + mHour
                    val minuteS = if (mMinute < 10) "0$mMinute" else "" + mMinute
                    println("ScanResultActivity.onTimeSet $hourS $minuteS")
                    if (target == 0) {
                        editText4?.setText("$pickedDate $hourS:$minuteS")
                    } else if (target == 1) {
                        editText5?.setText("$pickedDate $hourS:$minuteS")
                    }
                }, mHour, mMinute, true
            )
        timePickerDialog.show()
    }

    /**
     * Fills the time-zone spinner and keeps countryTimeZone and getCountryTimeZone in step with
     * the selected entry. The selected position is stored in preferences so the next edit starts
     * with the same zone.
     */
    private fun setCountryTime() {
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            CountryDetails.countryTime
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // Stored index must fall inside CountryDetails.countryTime, or the lookup below throws.
        val timeZoneIndex = preferences.onTimeCountry

        spinner.setSelection(timeZoneIndex)
        countryTimeZone = CountryDetails.countryTime[timeZoneIndex]

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Each selection updates the stored index and the zone id; an entry with fewer
                // than three space-separated tokens gives an empty id.
                preferences.onTimeCountry = position
                countryTimeZone = CountryDetails.countryTime[position]
                getCountryTimeZone = try {
                    countryTimeZone!!.split(" ").toTypedArray()[2]

                } catch (e: Exception) {
                    ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Computes the id for the restored entry right away, so it is set before any selection
        // callback arrives.
        getCountryTimeZone = try {
            println("ScanResultActivity.setCountryTime $countryTimeZone")
            println("ScanResultActivity.setCountryTime " + countryTimeZone!!.split(" ").toTypedArray()[2])
            countryTimeZone!!.split(" ").toTypedArray()[2]
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Fills the country spinner, preselects the country shown in editText11, and mirrors later
     * choices back into that field.
     */
    private fun setCountry() {
        val spinner = findViewById<Spinner>(R.id.spinner2)

        val adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            CountryDetails.country
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner?.adapter = adapter

        // Preselects only when a country was parsed; the index comes from AppUtils.getCountryName
        // for the trimmed text.
        if (editText11?.length() != 0) {
            println("ScanResultActivity.setCountry ${editText11?.text?.toString()?.trim()}")
            val index = AppUtils.getCountryName(editText11?.text?.toString()?.trim())
            spinner.setSelection(index)
            println("ScanResultActivity.setCountry $index")
        }

        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Writes the list's spelling into the country field that the Address save puts at
                // the end of ADR.
                editText11?.setText(CountryDetails.country[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Adds the result menu, which contains the delete action, to the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_scan_result, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Delete only opens the confirmation dialog and then falls through to the super call; Up
        // closes the screen and reports the item handled.
        when (item.itemId) {
            R.id.menu_delete -> deleteQR()
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }
}
