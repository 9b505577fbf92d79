/*
 * Builds a barcode from form input for one kind of content, chosen by the "position" intent extra,
 * and stores it as a new record. initializeViews runs init first. init binds the shared form and
 * wires the generate button for that kind, and then the two spinners are filled and a banner is
 * added. Each generate click validates the fields, writes the encoded payload to resultText and a
 * readable summary to getContent, calls createQr, and passes both to startActivitySave. Contact
 * picking goes through a permission request and an activity result that share one request code.
 * The calendar kind reads the time zone chosen in the first spinner.
 */
package com.galrifen.qrscanner.ui.activities

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.text.InputFilter
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.zxing.BarcodeFormat
import com.galrifen.qrscanner.R
import com.galrifen.qrscanner.base.BaseActivity
import com.galrifen.qrscanner.ui.model.QRModel
import com.galrifen.qrscanner.ui.repository.QRRepository
import com.galrifen.qrscanner.ui.viewmodel.MainActivityViewModel
import com.galrifen.qrscanner.utils.AppPreference
import com.galrifen.qrscanner.utils.AppUtils
import com.galrifen.qrscanner.utils.AppUtils.Companion.checkConnection
import com.galrifen.qrscanner.utils.AppUtils.Companion.createQr
import com.galrifen.qrscanner.utils.AppUtils.Companion.hideSoftKeyboard
import com.galrifen.qrscanner.utils.AppUtils.Companion.isValidEmail
import com.galrifen.qrscanner.utils.Constants.logGAEvents
import com.galrifen.qrscanner.utils.CountryDetails
import com.galrifen.qrscanner.utils.CreateQREnum
import `in`.madapps.placesautocomplete.PlaceAPI
import `in`.madapps.placesautocomplete.adapter.PlacesAutoCompleteAdapter
import `in`.madapps.placesautocomplete.listener.OnPlacesDetailsListener
import `in`.madapps.placesautocomplete.model.Place
import `in`.madapps.placesautocomplete.model.PlaceDetails
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Every view field is nullable and is assigned in init. Later code reads the views with null
 * checks or !!, so any method that touches a view assumes init has already run.
 */
class CreateQRActivity : BaseActivity<MainActivityViewModel>() {
    /**
     * Created in init. startActivitySave inserts new records through it only when it is non-null.
     */
    private var qrRepository: QRRepository? = null
    /**
     * Created in init and read with !! in setCountryTime, so init must run first. It keeps the
     * index chosen in the time spinner from one launch to the next.
     */
    private var preferences: AppPreference? = null
    /**
     * Type code read from the intent extra and compared with each CreateQREnum pos in init. It
     * stays 0 when the intent has no extras.
     */
    private var getPosition: Int = 0
    private var tvType: TextView? = null
    /**
     * Rows of the shared layout. Each kind makes only some of them visible: for example, Product
     * shows only rl1, and Calendar shows rl1, rl4 and rl5.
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
    /**
     * Row holding the place search box. It is shown only for the GEO kind.
     */
    private var rl: RelativeLayout? = null
    /**
     * Meaning depends on the kind: name, email address, product number, URL, text, description,
     * encryption type or SMS recipient. The SMS contact pick writes the number here.
     */
    private var editText1: EditText? = null
    /**
     * Holds the phone, subject, latitude, contact number, SMS text or SSID, depending on the kind.
     * The contact pick and the place-details callback both write into it.
     */
    var editText2: EditText? = null
    /**
     * Holds the email, message, longitude or password, depending on the kind. The place-details
     * callback writes the longitude here.
     */
    var editText3: EditText? = null
    /**
     * Calendar start field. It is filled through datePicker(0) and timePicker, and the calendar
     * click parses its text back into numbers.
     */
    private var editText4: EditText? = null
    /**
     * Calendar end field, filled through datePicker(1) and timePicker.
     */
    private var editText5: EditText? = null
    /**
     * Organisation for the Address kind. Along with editText8 (URL), it is one of the two Address
     * fields the generate check lets stay empty.
     */
    private var editText6: EditText? = null
    private var editText7: EditText? = null
    private var editText8: EditText? = null
    private var editText9: EditText? = null
    private var editText10: EditText? = null
    private var editText11: EditText? = null
    /**
     * Last generated image. When createQr returns null, a toast is shown instead of saving.
     */
    private var bitmap: Bitmap? = null
    private var generateQRCode: Button? = null
    private var contactBtn: Button? = null
    private var textView1: TextView? = null
    private var textView2: TextView? = null
    var mAutocomplete: AutoCompleteTextView? = null
    private var textView3: TextView? = null
    private var textView7: TextView? = null
    private var textView10: TextView? = null
    private var textView11: TextView? = null
    /**
     * Exact text encoded into the barcode, which is also stored as qrResultText. It is overwritten
     * each time a click passes validation.
     */
    private var resultText: String = ""
    /**
     * Readable lines stored as the record's qrContent. Each branch builds them next to resultText.
     */
    private var getContent: String = ""
    /**
     * Each of these two values serves as both the permission request code and the activity request
     * code, so one value routes a whole pick flow. They must stay distinct, because
     * onRequestPermissionsResult and onActivityResult choose the contact or SMS handling by them.
     */
    private val mContactPickerResult = 2250
    private val mSMSPickerResult = 2251
    /**
     * Set by datePicker and read by timePicker to seed the time dialog.
     */
    private var pickerCalendar: Calendar? = null
    /**
     * Hour and minute picked last. timePicker seeds them from pickerCalendar and then replaces
     * them with the dialog's choice.
     */
    private var mHour = 0
    private var mMinute = 0
    private var pickedDate: String = ""
    /**
     * Readable start and end built by the calendar click. If parsing fails, they keep whatever
     * value they held before.
     */
    private var formattedSDate: String? = null
    private var formattedEDate: String? = null
    /**
     * Coordinates from the last place-details response, stored as strings and copied into
     * editText2 and editText3.
     */
    var latitude: String? = null
    var longitude: String? = null
    /**
     * countryTimeZone is the full entry chosen in the time spinner. getCountryTimeZone is its
     * third space-separated token, or an empty string, and the calendar click uses it as the time
     * zone ID.
     */
    private var countryTimeZone: String? = null
    private var getCountryTimeZone: String? = null

    /**
     * Row with the contact button, shown for the Contact and SMS kinds.
     */
    private var contactPick: RelativeLayout? = null

    override fun getLayoutResource(): Int = R.layout.activity_create_qr

    /**
     * Fills the time spinner from CountryDetails.countryTime, restores the saved index and derives
     * getCountryTimeZone from the restored entry.
     */
    private fun setCountryTime() {
        // This lookup is non-null, so the layout must contain R.id.spinner. setCountry looks up
        // spinner2 as nullable instead.
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, CountryDetails.countryTime
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        /** set country name on app open  */
        spinner.setSelection(preferences!!.onTimeCountry)
        countryTimeZone = CountryDetails.countryTime[preferences!!.onTimeCountry]
        /** ****** country spinner on change listener  */
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View,
                position: Int, id: Long
            ) {
                // Saving the new index lets the next launch restore the same entry.
                preferences!!.onTimeCountry = position
                countryTimeZone = CountryDetails.countryTime[position]
                // The entry is split on single spaces and the third token is kept. For an entry
                // with tokens a, b and c, the zone ID is c. An entry with fewer than three tokens
                // throws inside the try and leaves an empty ID.
                try {
                    val parts = countryTimeZone!!.split(" ").toTypedArray()
                    getCountryTimeZone = parts[2]
                } catch (e: Exception) {
                    getCountryTimeZone = ""
                }

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
        // Repeats the same derivation for the restored entry, so the zone ID is set before any
        // selection callback arrives.
        try {
            println("CreateQRActivity.setCountryTime $countryTimeZone")
            val parts = countryTimeZone!!.split(" ").toTypedArray()
            println("CreateQRActivity.setCountryTime " + parts[2])
            getCountryTimeZone = parts[2]
        } catch (e: Exception) {
            getCountryTimeZone = ""
        }

    }
    /**
     * The order matters. init creates preferences, which setCountryTime reads, and binds
     * editText11, which the setCountry listener writes. The banner container is looked up as
     * non-null.
     */
    override fun initializeViews() {

        init()
        setCountryTime()
        setCountry()
        val layout = findViewById<LinearLayout>(R.id.adsBanner)
        layout.addView(getBannerAds())
    }

    /**
     * Binds every field of the shared layout, then shows and wires only the rows that the chosen
     * type needs. Rows are looked up as nullable views, and every step that touches a row first
     * checks that it was found.
     */
    private fun init() {
        qrRepository = QRRepository(this)
        preferences = AppPreference(this)

        // The up arrow this enables is handled in onOptionsItemSelected.
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        rl1 = findViewById<RelativeLayout>(R.id.toRL)
        rl2 = findViewById<RelativeLayout>(R.id.smsRL)
        rl3 = findViewById<RelativeLayout>(R.id.mailRL)
        rl4 = findViewById<RelativeLayout>(R.id.tdSRL)
        rl5 = findViewById<RelativeLayout>(R.id.tdERL)
        rl6 = findViewById<RelativeLayout>(R.id.orgRL)
        rl7 = findViewById<RelativeLayout>(R.id.addRL)
        rl8 = findViewById<RelativeLayout>(R.id.urlRL)
        rl = findViewById<RelativeLayout>(R.id.searchRL)
        rl9 = findViewById<RelativeLayout>(R.id.zipRL)
        rl10 = findViewById<RelativeLayout>(R.id.cityRL)
        rl11 = findViewById<RelativeLayout>(R.id.conRL)
        contactPick = findViewById<RelativeLayout>(R.id.contactpicker)
        editText1 = findViewById<EditText>(R.id.edit1)
        editText2 = findViewById<EditText>(R.id.edit2)
        editText3 = findViewById<EditText>(R.id.edit3)
        editText4 = findViewById<EditText>(R.id.edit4)
        editText5 = findViewById<EditText>(R.id.edit5)
        editText6 = findViewById<EditText>(R.id.edit6)
        editText7 = findViewById<EditText>(R.id.edit7)
        editText8 = findViewById<EditText>(R.id.edit8)
        // From here on, field numbers and ids differ: editText9 is edit10, editText10 is edit11
        // and editText11 is edit12.
        editText9 = findViewById<EditText>(R.id.edit10)
        editText10 = findViewById<EditText>(R.id.edit11)
        editText11 = findViewById<EditText>(R.id.edit12)
        textView1 = findViewById<TextView>(R.id.tv1)
        textView2 = findViewById<TextView>(R.id.tv2)
        textView3 = findViewById<TextView>(R.id.tv3)
        textView7 = findViewById<TextView>(R.id.tv7)
        textView10 = findViewById<TextView>(R.id.tv10)
        textView11 = findViewById<TextView>(R.id.tv11)
        tvType = findViewById<TextView>(R.id.tvType)
        mAutocomplete = findViewById<AutoCompleteTextView>(R.id.places_autocomplete)
        generateQRCode = findViewById<Button>(R.id.generate_qr)
        contactBtn = findViewById<Button>(R.id.contactBtn)

        // Without extras, the method returns after binding, so no row is shown and the generate
        // button gets no listener. With extras but no "position" key, getInt yields 0.
        if (intent.extras != null) {
            getPosition = intent.extras!!.getInt("position")
        } else {
            return
        }
        // Every branch follows the same pattern: set the title, show rows, relabel them through
        // the imp_suffix format, set input types, then attach a generate listener.
        if (getPosition == CreateQREnum.Address.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.address)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (rl2 != null) {
                rl2!!.visibility = View.VISIBLE
            }
            if (rl3 != null) {
                rl3!!.visibility = View.VISIBLE
            }
            if (rl6 != null) {
                rl6!!.visibility = View.VISIBLE
            }
            if (rl7 != null) {
                rl7!!.visibility = View.VISIBLE
            }
            if (rl8 != null) {
                rl8!!.visibility = View.VISIBLE
            }
            if (rl9 != null) {
                rl9!!.visibility = View.VISIBLE
            }
            if (rl10 != null) {
                rl10!!.visibility = View.VISIBLE
            }
            if (rl11 != null) {
                rl11!!.visibility = View.VISIBLE
            }
            // For this kind, the phone row takes digits and the email row gets the web-email
            // variation.
            if (editText2 != null) {
                editText2!!.inputType = InputType.TYPE_CLASS_NUMBER
            }
            if (editText3 != null) {
                editText3!!.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.full_name)
                )
            }
            if (textView2 != null) {
                textView2!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.phone_no)
                )
            }
            if (textView3 != null) {
                textView3!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.email_id)
                )
            }
            if (textView7 != null) {
                textView7!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.address)
                )
            }
            if (textView10 != null) {
                textView10!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.zip_code)
                )
            }
            if (textView11 != null) {
                textView11!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.city)
                )
            }

            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }

            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    // Each generate listener logs its analytics event before validating, so
                    // rejected attempts are counted as well.
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_ADDRESS_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // Checks run in the order name, phone, email, address, zip code, city,
                    // country. The first failure puts an error on that field and stops.
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Enter Name")
                    } else {
                        val email = editText3?.text.toString()
                        val phone = editText2?.text.toString()
                        // The phone must have at least five characters: "1234" is rejected and
                        // "12345" passes.
                        if (phone.isNotEmpty() && phone.length >= 5) {
                            if (email.isNotEmpty() && isValidEmail(email)) {
                                if (editText7 != null && editText7!!.length() == 0) {
                                    showEditTextError(editText7, "Enter Address")
                                } else {
                                    if (editText9 != null && editText9!!.length() == 0) {
                                        showEditTextError(editText9, "Enter Valid ZipCode")
                                    } else {
                                        if (editText10 != null && editText10!!.length() == 0) {
                                            showEditTextError(editText10, "Enter City")
                                        } else {
                                            if (editText11 != null && editText11!!.length() == 0) {
                                                showEditTextError(editText11, "Enter Country")
                                            } else {
                                                // Builds vCard 3.0 text. The address parts are
                                                // joined with semicolons after two empty leading
                                                // parts, with the region left empty, and the N,
                                                // work TEL and FAX properties are written empty.
                                                resultText =
                                                    """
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
                                                // When the organisation is empty, the summary leaves
                                                // out that line. Both variants list name, phone,
                                                // address, city, zip, country, email and URL in that
                                                // order.
                                                if (editText6 != null && editText6!!.length() == 0) {
                                                    getContent = """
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
                                                    getContent = """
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

                                                // Exceptions from encoding are only printed, so such
                                                // a failure leaves the form open without a message.
                                                try {
                                                    bitmap =
                                                        createQr(
                                                            resultText,
                                                            BarcodeFormat.QR_CODE
                                                        )
                                                    if (bitmap != null) {
                                                        // The vCard becomes the stored payload, and the
                                                        // record is tagged with the Address type name.
                                                        startActivitySave(
                                                            bitmap!!,
                                                            BarcodeFormat.QR_CODE.name,
                                                            getContent,
                                                            CreateQREnum.Address.name,
                                                            resultText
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
                            } else {
                                showEditTextError(editText3, "Enter Valid email address!")
                            }
                        } else {
                            showEditTextError(editText2, "Enter Valid phone number!")
                        }
                    }
                }
            }
        } else if (getPosition == CreateQREnum.Email.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.email)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (rl2 != null) {
                rl2!!.visibility = View.VISIBLE
            }
            if (rl3 != null) {
                rl3!!.visibility = View.VISIBLE
            }
            // For this kind, the first row holds the recipient address.
            if (editText1 != null) {
                editText1!!.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.email_id)
                )
            }
            if (textView2 != null) {
                textView2!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.subject)
                )
            }
            if (textView3 != null) {
                textView3!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.message)
                )
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_EMAIL_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // The address must pass isValidEmail, and the subject and message must both be
                    // non-empty.
                    val email = editText1?.text.toString()
                    if (email.isNotEmpty() && isValidEmail(email)) {
                        if (editText2 != null && editText2!!.length() == 0) {
                            showEditTextError(editText2, "Enter Text")
                        } else {
                            if (editText3 != null && editText3!!.length() == 0) {
                                showEditTextError(editText3, "Enter Text")
                            } else {
                                val to = "MATMSG:TO:" + editText1?.text.toString() + ";"
                                val subject = "SUB:" + editText2?.text.toString() + ";"
                                val body = "BODY:" + editText3?.text.toString() + ";"
                                resultText = to + subject + body

                                // The summary keeps the three raw values, one per line, without
                                // the MATMSG keys.
                                getContent = """
                                ${editText1?.text}
                                ${editText2?.text}
                                ${editText3?.text}
                                """.trimIndent()
                                try {
                                    bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                                    if (bitmap != null) {
                                        startActivitySave(
                                            bitmap!!,
                                            BarcodeFormat.QR_CODE.name,
                                            getContent,
                                            CreateQREnum.Email.name,
                                            resultText
                                        )
                                    } else {
                                        showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    } else {
                        showEditTextError(editText1, "Enter Valid email address")
                    }
                }
            }
        } else if (getPosition == CreateQREnum.Product.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.product)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            // The product number row takes digits only.
            if (editText1 != null) {
                editText1!!.inputType = InputType.TYPE_CLASS_NUMBER
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.product_no)
                )
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_PRODUCT_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // Only a number of exactly 13 characters is encoded. 12 or 14 digits get the
                    // same error as an empty field.
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Enter Valid Product No")
                    } else if (editText1 != null && editText1!!.length() == 13) {
                        getContent = editText1?.text.toString()
                        resultText = editText1?.text.toString()
                        try {
                            // Product is the only kind encoded as EAN_13; every other branch uses
                            // QR_CODE.
                            bitmap = createQr(resultText, BarcodeFormat.EAN_13)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!,
                                    BarcodeFormat.EAN_13.name,
                                    getContent,
                                    CreateQREnum.Product.name,
                                    resultText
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
        } else if (getPosition == CreateQREnum.URL.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.url)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(R.string.imp_suffix, resources.getString(R.string.url))
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_URL_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Enter Valid Url Address!")
                    } else {
                        val addr = editText1?.text.toString()
                        if (!addr.contains("http://") && !addr.contains("https://") &&
                            !addr.contains("www.") && !addr.contains("https://www") && !addr.contains(
                                ".com"
                            )
                        ) {
                            showEditTextError(editText1, "Enter Valid Url Address!")
                        } else {
                            // The input is encoded exactly as typed; no scheme is added.
                            getContent = editText1?.text.toString()
                            resultText = editText1?.text.toString()
                            try {
                                bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                                if (bitmap != null) {
                                    startActivitySave(
                                        bitmap!!,
                                        BarcodeFormat.QR_CODE.name,
                                        getContent,
                                        CreateQREnum.URL.name,
                                        resultText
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
        } else if (getPosition == CreateQREnum.Text.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.text)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.text)
                )
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_TEXT_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Please Enter Text")
                    } else {
                        // Plain text is used unchanged as both the payload and the summary.
                        getContent = editText1?.text.toString()
                        resultText = editText1?.text.toString()
                        try {
                            bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!,
                                    BarcodeFormat.QR_CODE.name,
                                    getContent,
                                    CreateQREnum.Text.name,
                                    resultText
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
        } else if (getPosition == CreateQREnum.GEO.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.geo)
            }
            // GEO shows the search row plus rows 2 and 3, which are relabelled as latitude and
            // longitude.
            if (rl != null) {
                rl!!.visibility = View.VISIBLE
            }
            if (rl2 != null) {
                rl2!!.visibility = View.VISIBLE
            }
            if (rl3 != null) {
                rl3!!.visibility = View.VISIBLE
            }
            if (textView2 != null) {
                textView2!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.latitude)
                )
            }
            if (textView3 != null) {
                textView3!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.longitude)
                )
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            // The Places client is built with the key from string resources and given to the
            // autocomplete adapter.
            val apiKey = resources.getString(R.string.location_api_key)
            val mPlaceAPI = PlaceAPI.Builder().apiKey(apiKey).build(this)
            if (mAutocomplete != null) {
                mAutocomplete!!.setAdapter(PlacesAutoCompleteAdapter(this, mPlaceAPI))
            }
            if (mAutocomplete != null) {
                mAutocomplete!!.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, _, position, _ ->
                        val place = parent.getItemAtPosition(position) as Place
                        mAutocomplete?.setText(place.description)
                        // fill latitude and longitude from the chosen place
                        mPlaceAPI.fetchPlaceDetails(place.id, object : OnPlacesDetailsListener {
                            override fun onPlaceDetailsFetched(placeDetails: PlaceDetails) {
                                // runOnUiThread makes the field updates run on the main thread,
                                // whichever thread delivers the callback.
                                runOnUiThread {
                                    latitude = placeDetails.lat.toString()
                                    longitude = placeDetails.lng.toString()
                                    editText2?.setText(latitude)
                                    editText3?.setText(longitude)
                                }
                            }

                            // A failed details request leaves the coordinate fields as they were.
                            override fun onError(errorMessage: String) {}
                        })
                    }
            }

            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_GEO_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // Generation requires checkConnection to pass, even though the payload is
                    // built only from the two coordinate fields.
                    if (checkConnection(this@CreateQRActivity)) {
                        // An empty search box gets an error and focus, and nothing is generated.
                        if (mAutocomplete != null && mAutocomplete!!.length() == 0) {
                            if (mAutocomplete != null) {
                                mAutocomplete!!.requestFocus()
                            }
                            if (mAutocomplete != null) {
                                mAutocomplete!!.error = "Please Enter Address!"
                            }

                        } else if (editText2 != null && editText2!!.length() == 0 ||
                            editText3 != null && editText3!!.length() == 0
                        ) {
                            // latitude or longitude missing: nothing is generated
                        } else {
                            // For latitude "12.97" and longitude "77.59", the summary is
                            // "12.97,77.59" and the payload is "geo:12.97,77.59".
                            getContent = editText2?.text.toString() + "," +
                                    (editText3?.text.toString())
                            resultText = "geo:" + editText2?.text.toString() + "," +
                                    (editText3?.text.toString())
                            try {
                                bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                                if (bitmap != null) {
                                    startActivitySave(
                                        bitmap!!,
                                        BarcodeFormat.QR_CODE.name,
                                        getContent,
                                        CreateQREnum.GEO.name,
                                        resultText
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
        } else if (getPosition == CreateQREnum.Contact.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.contact)
            }
            if (contactPick != null) {
                contactPick!!.visibility = View.VISIBLE
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (rl2 != null) {
                rl2!!.visibility = View.VISIBLE
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.name)
                )
            }
            if (textView2 != null) {
                textView2!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.contact)
                )
            }
            if (editText2 != null) {
                editText2!!.inputType = InputType.TYPE_CLASS_NUMBER
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (contactBtn != null) {
                // The Contact button starts the pick flow with the contact code, so the result
                // fills both name and number.
                contactBtn!!.setOnClickListener { setContactPick(mContactPickerResult) }
            }

            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_CONTACT_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // The name must be non-empty, and the number must have at least five
                    // characters.
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Please Enter Name")
                    } else if (editText2 != null && editText2!!.length() == 0 ||
                        editText2?.length()!! < 5
                    ) {
                        showEditTextError(editText2, "Please Enter Valid Number!")
                    } else {
                        // trimIndent drops the first and last blank lines and the shared indent.
                        // For "12345" and "Alice", the summary is "12345\nAlice" and the payload
                        // is "tel:12345\nAlice".
                        getContent = """
                            ${editText2?.text}
                            ${editText1?.text}
                            """.trimIndent()
                        resultText = """
                            tel:${editText2?.text}
                            ${editText1?.text}
                            """.trimIndent()
                        try {
                            bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!,
                                    BarcodeFormat.QR_CODE.name,
                                    getContent,
                                    CreateQREnum.Contact.name,
                                    resultText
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
        } else if (getPosition == CreateQREnum.SMS.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.sms)
            }
            if (contactPick != null) {
                contactPick!!.visibility = View.VISIBLE
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (rl2 != null) {
                rl2!!.visibility = View.VISIBLE
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.to)
                )
            }
            if (textView2 != null) {
                textView2!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.sms)
                )
            }
            if (editText1 != null) {
                editText1!!.inputType = InputType.TYPE_CLASS_NUMBER
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (contactBtn != null) {
                // The SMS button uses its own code, so the result fills only the recipient field.
                contactBtn!!.setOnClickListener { setContactPick(mSMSPickerResult) }
            }

            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_SMS_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // A recipient shorter than five characters is rejected before the text is
                    // checked.
                    if (editText1?.length()!! < 5) {
                        showEditTextError(editText1, "Please Enter Valid Number!")
                    } else {
                        if (editText2 != null && editText2!!.length() == 0) {
                            showEditTextError(editText2, "Please Enter Text")
                        } else {
                            getContent = """
                                ${editText1?.text}
                                ${editText2?.text}
                                """.trimIndent()
                            // For recipient "12345" and text "Hi", the payload is
                            // "smsto:12345:Hi".
                            resultText = ("smsto:" + editText1?.text.toString() + ":"
                                    + editText2?.text.toString())
                            try {
                                bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                                if (bitmap != null) {
                                    startActivitySave(
                                        bitmap!!,
                                        BarcodeFormat.QR_CODE.name,
                                        getContent,
                                        CreateQREnum.SMS.name,
                                        resultText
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
        } else if (getPosition == CreateQREnum.Calendar.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.calendar)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (rl4 != null) {
                rl4!!.visibility = View.VISIBLE
            }
            if (rl5 != null) {
                rl5!!.visibility = View.VISIBLE
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.description)
                )
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            // Tapping the start field hides the keyboard and opens the date dialog with target 0.
            // The end field below uses target 1.
            if (editText4 != null) {
                editText4!!.setOnClickListener {
                    hideSoftKeyboard(this@CreateQRActivity)
                    datePicker(0)
                }
            }
            if (editText5 != null) {
                editText5!!.setOnClickListener {
                    hideSoftKeyboard(this@CreateQRActivity)
                    datePicker(1)
                }
            }
            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_CALENDAR_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    // Description, start and end must all be filled. The start and end are filled
                    // only through the pickers.
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Please Enter Description")
                    } else if (editText4 != null && editText4!!.length() == 0) {
                        showEditTextError(editText4, "Please Select Date")
                    } else if (editText5 != null && editText5!!.length() == 0) {
                        showEditTextError(editText5, "Please Select Date")
                    } else {
                        // A malformed field, such as one with no space or a non-numeric part,
                        // throws below. The outer handler only prints it, so nothing is generated.
                        try {
                            // "05-03-2025 09:07" splits into "05-03-2025" and "09:07", then into
                            // day "05", month "03", year "2025", hour "09" and minute "07".
                            val startDate =
                                editText4?.text.toString().split(" ")
                                    .toTypedArray()
                            val dtStart =
                                startDate[0].split("-")
                                    .toTypedArray()
                            val dStart = startDate[1].split(":")
                                .toTypedArray()
                            val endDate =
                                editText5?.text.toString().split(" ")
                                    .toTypedArray()
                            val dtEnd =
                                endDate[0].split("-")
                                    .toTypedArray()
                            val dEnd = endDate[1].split(":")
                                .toTypedArray()

                            val fDay = dtStart[0].toInt()
                            // Calendar months count from zero, so "03" (March) becomes 2.
                            val fMonth = dtStart[1].toInt() - 1
                            val fYear = dtStart[2].toInt()

                            val fHour = dStart[0].toInt()
                            val fMin = dStart[1].toInt()

                            val lDay = dtEnd[0].toInt()
                            val lMonth = dtEnd[1].toInt() - 1
                            val lYear = dtEnd[2].toInt()

                            val lHour = dEnd[0].toInt()
                            val lMin = dEnd[1].toInt()

                            println("CreateQRActivity.onClick 1 > $fYear $fMonth $fDay")
                            println("CreateQRActivity.onClick 2 > $lYear $lMonth $lDay")

                            // The Z pattern appends the offset +0000 after the seconds. For
                            // example, startParts[1] is "09:07:00+0000", and only the first two
                            // colon-separated parts of it reach the event text.
                            val utcFormat =
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                            // DTSTART and DTEND end in Z, so they are written in UTC.
                            utcFormat.timeZone = TimeZone.getTimeZone("UTC")

                            // getCountryTimeZone is the third token of the chosen spinner entry,
                            // or an empty string. TimeZone.getTimeZone returns GMT for any ID it
                            // cannot understand, and that includes an empty one. The picked
                            // fields are wall-clock time in that zone; 1900 is added to the year,
                            // as Date(year, ...) does. For "05-03-2025 09:07" in Asia/Kolkata this
                            // builds 09:07 there on 5 March 3925, which utcFormat renders as
                            // 03:37 UTC.
                            val inZone = Calendar.getInstance(TimeZone.getTimeZone(getCountryTimeZone))
                            // Calendar.getTime returns a new Date, so reusing inZone for the end
                            // value leaves date1 unchanged.
                            val date1 = inZone.apply { set(fYear + 1900, fMonth, fDay, fHour, fMin, 0) }.time
                            val date2 = inZone.apply { set(lYear + 1900, lMonth, lDay, lHour, lMin, 0) }.time

                            val utcStart = utcFormat.format(date1)

                            println("CreateQRActivity.datePicker 1 > $utcStart")
                            val utcEnd = utcFormat.format(date2)
                            println("CreateQRActivity.datePicker 2 >$utcEnd")

                            // Splitting on T separates the date from the time. For 03:37 UTC on 5
                            // March 3925, this gives "3925-03-05" and "03:37:00+0000".
                            val startParts = utcStart.split("T")
                                .toTypedArray()
                            val endParts = utcEnd.split("T")
                                .toTypedArray()

                            println("CreateQRActivity.onTimeSet " + startParts[0] + " " + startParts[1])

                            val startDateParts =
                                startParts[0].split("-")
                                    .toTypedArray()
                            // After formatting, 1900 is subtracted again, so 3925 becomes 2025. If
                            // the chosen zone is UTC, a start of "05-03-2025 09:07" gives
                            // DTSTART:20250305T090700Z.
                            val sYear = Integer.valueOf(startDateParts[0]) - 1900
                            val endDateParts =
                                endParts[0].split("-")
                                    .toTypedArray()
                            val eYear = Integer.valueOf(endDateParts[0]) - 1900
                            val startTimeParts =
                                startParts[1].split(":")
                                    .toTypedArray()
                            val endTimeParts =
                                endParts[1].split(":")
                                    .toTypedArray()

                            println(
                                "CreateQRActivity.onClick " + sYear + startDateParts[1] + startDateParts[2] +
                                        "T" + startTimeParts[0] + startTimeParts[1] + "00Z"
                            )

                            // The readable dates use the raw field text, not the UTC values. Both
                            // formats use the default time zone, so "05-03-2025 09:07" becomes
                            // "Mar 05, 2025 09:07:00 AM".
                            try {
                                val startText = editText4?.text.toString()
                                val endText = editText5?.text.toString()
                                val fieldFormat =
                                    SimpleDateFormat("dd-MM-yyyy HH:mm")
                                val displayFormat =
                                    SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.US)
                                val parsedStart: Date? = fieldFormat.parse(startText)
                                val parsedEnd: Date? = fieldFormat.parse(endText)
                                if (parsedStart != null)
                                    formattedSDate = displayFormat.format(parsedStart)
                                if (parsedEnd != null)
                                    formattedEDate = displayFormat.format(parsedEnd)
                                println("CaptureActivity.onCreate $formattedSDate $formattedEDate")
                            } catch (e: Exception) {
                                println("CaptureActivity.onCreate $e")
                            }

                            // The summary lists the description and the readable start and end,
                            // one per line.
                            getContent = """
                                    ${editText1?.text}
                                    $formattedSDate
                                    $formattedEDate
                                    """.trimIndent()
                            // The event payload holds the description as SUMMARY plus DTSTART and
                            // DTEND, each assembled from year, month, day, hour and minute, with
                            // seconds fixed at 00.
                            resultText = """
                                    BEGIN:VEVENT
                                    SUMMARY:${editText1?.text}
                                    DTSTART:$sYear${startDateParts[1]}${startDateParts[2]}T${startTimeParts[0]}${startTimeParts[1]}00Z
                                    DTEND:$eYear${endDateParts[1]}${endDateParts[2]}T${endTimeParts[0]}${endTimeParts[1]}00Z
                                    END:VEVENT
                                    """.trimIndent()

                            try {
                                bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                                if (bitmap != null) {
                                    startActivitySave(
                                        bitmap!!,
                                        BarcodeFormat.QR_CODE.name,
                                        getContent,
                                        CreateQREnum.Calendar.name,
                                        resultText
                                    )
                                } else {
                                    showToastMsg(resources.getString(R.string.goes_wrong_try_again))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else if (getPosition == CreateQREnum.WIFI.pos) {
            if (tvType != null) {
                tvType!!.text = resources.getString(R.string.wifi)
            }
            if (rl1 != null) {
                rl1!!.visibility = View.VISIBLE
            }
            if (rl2 != null) {
                rl2!!.visibility = View.VISIBLE
            }
            if (rl3 != null) {
                rl3!!.visibility = View.VISIBLE
            }
            if (textView1 != null) {
                textView1!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.encryption)
                )
            }
            if (textView2 != null) {
                textView2!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.ssid)
                )
            }
            if (textView3 != null) {
                textView3!!.text = resources.getString(
                    R.string.imp_suffix,
                    resources.getString(R.string.password)
                )
            }
            // The AllCaps filter stores the encryption type in upper case, so typing "wpa" yields
            // "WPA".
            if (editText1 != null) {
                editText1!!.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
            }
            if (generateQRCode != null) {
                generateQRCode!!.visibility = View.VISIBLE
            }
            if (generateQRCode != null) {
                generateQRCode!!.setOnClickListener {
                    logGAEvents(this@CreateQRActivity, "CREATE_QR_WIFI_GENERATE")
                    hideSoftKeyboard(this@CreateQRActivity)
                    if (editText1 != null && editText1!!.length() == 0) {
                        showEditTextError(editText1, "Please Enter Encryption")
                    } else if (editText2 != null && editText2!!.length() == 0) {
                        showEditTextError(editText2, "Please Enter Network Name")
                    } else if (editText3 != null && editText3!!.length() == 0) {
                        showEditTextError(editText3, "Please Enter Password")
                    } else {
                        // After trimIndent, the summary holds only the encryption type and the
                        // SSID, for example "WPA\nHome". The password appears only in the payload.
                        getContent = ("\n" +
                                "                                ${editText1?.text}\n" +
                                "                                ${editText2?.text}" +
                                "\n                                ").trimIndent()

                        // For "WPA", "Home" and "secret", the payload is
                        // "WIFI:T:WPA;S:Home;P:secret;".
                        val typePart = "WIFI:T:" + editText1?.text.toString() + ";"
                        val ssidPart = "S:" + editText2?.text.toString() + ";"
                        val passwordPart = "P:" + editText3?.text.toString() + ";"
                        resultText = typePart + ssidPart + passwordPart
                        try {
                            bitmap = createQr(resultText, BarcodeFormat.QR_CODE)
                            if (bitmap != null) {
                                startActivitySave(
                                    bitmap!!,
                                    BarcodeFormat.QR_CODE.name,
                                    getContent,
                                    CreateQREnum.WIFI.name,
                                    resultText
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
     * Opens a date dialog followed by a time dialog. target is 0 for the start field (editText4)
     * and 1 for the end field (editText5).
     */
    private fun datePicker(target: Int) {
        // A fresh Calendar on each call seeds the dialog with today's date and is kept for
        // timePicker.
        pickerCalendar = Calendar.getInstance()
        val year = pickerCalendar!!.get(Calendar.YEAR)
        val month = pickerCalendar!!.get(Calendar.MONTH)
        val day = pickerCalendar!!.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(this,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val m = monthOfYear + 1
                var monthText = "" + m
                if (m < 10) {
                    monthText = "0$m"
                }
                var dayText = "" + dayOfMonth
                if (dayOfMonth < 10) {
                    dayText = "0$dayOfMonth"
                }
                // pickedDate holds the chosen day as "dd-MM-yyyy", for example "05-03-2025". Day
                // and month are zero-padded so the calendar code can split on fixed separators.
                // timePicker then appends " HH:mm".
                pickedDate = "$dayText-$monthText-$year"
                // The time dialog opens only after a date is chosen, so cancelling the date dialog
                // leaves the field untouched.
                timePicker(target)
            }, year, month, day)

        // Only the end picker gets a lower bound. Because it is one second before now, today can
        // still be chosen but earlier days cannot.
        if (target == 1) {
            datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        }

        datePickerDialog.show()
    }

    private fun timePicker(target: Int) {
        // pickerCalendar is assigned in datePicker, which must run before this method. The time
        // dialog starts at the current hour and minute.
        mHour = pickerCalendar!!.get(Calendar.HOUR_OF_DAY)
        mMinute = pickerCalendar!!.get(Calendar.MINUTE)
        // Launch Time Picker Dialog
        val timePickerDialog = TimePickerDialog(
            this, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                mHour = hourOfDay
                mMinute = minute
                var strHr = "" + mHour
                var strMin = "" + mMinute
                if (mHour < 10) {
                    strHr = "0$mHour"
                }
                if (mMinute < 10) {
                    strMin = "0$mMinute"
                }
                println("CreateQRActivity.onTimeSet $strHr $strMin")
                // target selects the field: 0 writes the start field and 1 writes the end field.
                // Both parts are padded in 24-hour form, so 9:07 is written as "09:07".
                if (target == 0) {
                    editText4!!.setText("$pickedDate $strHr:$strMin")
                } else if (target == 1) {
                    editText5!!.setText("$pickedDate $strHr:$strMin")
                }
            },
            mHour, mMinute, true
        )
        timePickerDialog.show()
    }

    /**
     * Fills the country spinner only if the layout contains spinner2. Each chosen name is copied
     * into editText11, the Address country field that the generate check requires.
     */
    private fun setCountry() {
        val spinner: Spinner? = findViewById(R.id.spinner2)
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, CountryDetails.country
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner?.adapter = adapter
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View,
                position: Int, id: Long
            ) {
                editText11?.setText(CountryDetails.country[position])
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    /**
     * Opens the phone-number picker at once when READ_CONTACTS is granted. Otherwise it asks for
     * the permission with the same code, and onRequestPermissionsResult opens the picker
     * afterwards.
     */
    private fun setContactPick(pickerResult: Int) {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_CONTACTS
            ) != PERMISSION_GRANTED ) {
            callPermissionRequest(pickerResult)
        } else {
            // Picking from Phone.CONTENT_URI returns a phone-data row, which carries the NUMBER
            // and DISPLAY_NAME columns read in onActivityResult.
            val contactPickerIntent =
                Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            startActivityForResult(contactPickerIntent, pickerResult)
        }
    }

    /**
     * The picker code doubles as the permission request code, which is how
     * onRequestPermissionsResult knows which picker to open.
     */
    private fun callPermissionRequest(pickerResult: Int) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_CONTACTS),
            pickerResult
        )
    }

    /**
     * Only the two picker codes are handled here. A grant opens the picker with the same code, and
     * a denial shows the explanation dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mContactPickerResult) {
            // Only the first result is checked, since one permission is requested. An empty array,
            // as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    ),
                    mContactPickerResult
                )
            } else {
                showAllPermission(arrayOf(Manifest.permission.READ_CONTACTS), mContactPickerResult)
            }
        } else if (requestCode == mSMSPickerResult) {
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    ),
                    mSMSPickerResult
                )
            } else {
                showAllPermission(arrayOf(Manifest.permission.READ_CONTACTS), mSMSPickerResult)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a different result code and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mContactPickerResult) {
                val cursor: Cursor = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null
                )!!
                cursor.moveToFirst()
                cursor.close()
                // A missing data URI or an absent column throws inside this try, and the exception
                // is only printed.
                try {
                    val contactUri: Uri = data!!.data!!
                    val cursor1: Cursor = contentResolver.query(contactUri, null, null, null, null)!!
                    if (cursor1.moveToFirst()) {
                        val numberColumn =
                            cursor1.getColumnIndex(
                                Phone.NUMBER
                            )
                        val nameColumn =
                            cursor1.getColumnIndex(
                                Phone.DISPLAY_NAME
                            )
                        // The number goes to editText2 and the display name to editText1, matching
                        // the Contact kind's rows.
                        editText2!!.setText(cursor1.getString(numberColumn))
                        editText1!!.setText(cursor1.getString(nameColumn))
                    } else {
                        showToastMsg(" Sorry!! unable to add, please enter name and number for this contact ")
                    }
                    cursor1.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == mSMSPickerResult) {
                val cursor: Cursor = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null
                )!!
                cursor.moveToFirst()
                cursor.close()
                try {
                    val contactUri: Uri = data!!.data!!
                    val cursor1: Cursor = contentResolver.query(contactUri, null, null, null, null)!!
                    if (cursor1.moveToFirst()) {
                        val numberColumn =
                            cursor1.getColumnIndex(
                                Phone.NUMBER
                            )
                        // For SMS, only the number is taken, and it goes to the recipient field.
                        editText1!!.setText(cursor1.getString(numberColumn))
                    } else {
                        showToastMsg(" Sorry!! unable to add, please enter number for this sms ")
                    }
                    cursor1.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Every generate branch ends here once createQr returns a bitmap. The method saves the image,
     * builds a QRModel from the payload, summary, format and type, inserts it, refreshes, opens
     * the result page and closes this screen.
     */
    private fun startActivitySave(
        bitmap: Bitmap,
        format: String,
        content: String,
        type: String,
        resultText: String
    ) {
        // The record keeps the saved file path in qrBitmap, not the bitmap itself.
        val filepath = AppUtils.saveImage(this, bitmap)
        val myQRData = QRModel()
        myQRData.qrContent = content
        myQRData.qrFormat = format
        // Creation time in epoch milliseconds.
        myQRData.qrTime = System.currentTimeMillis()
        myQRData.qrBitmap = filepath
        myQRData.qrResultType = type
        myQRData.qrResultText = resultText
        // New records always start as non-favourite.
        myQRData.isFavourite = false
        if (qrRepository != null) {
            qrRepository!!.insertQR(myQRData)
        }
        AppUtils.refreshLocalBroadcast(this)
        showScanResultPage(myQRData, false)
        showToastMsg(resources.getString(R.string.qr_created_successfully))
        // Finishing after the result page is launched means Back from that page does not return to
        // the filled form.
        finish()
    }

    /**
     * The toolbar's up arrow closes the screen. The item is still passed to super, and super's
     * value is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Explains a denied contacts permission in a dialog. When shouldRequestPermissionRationale
     * returns false, the message uses the dont_ask header and Grant opens this app's settings
     * page. Otherwise Grant repeats the request with the same code.
     */
    private fun showAllPermission(permissions: Array<String>, requestCode: Int) {

        val message: String
        if (!shouldRequestPermissionRationale(permissions)) {
            message = resources.getString(R.string.dont_ask_permission_header)
        } else {
            message = resources.getString(R.string.permission_header)
        }

        showADialog(
            message,
            "Grant",
            "Deny",
            object : BaseActivity.ADialogClicked {
                override fun onPositiveClicked(di: DialogInterface?) {
                    if (!shouldRequestPermissionRationale(permissions)) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The settings intent targets this app through a "package" URI built from
                        // packageName.
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    } else {
                        callPermissionRequest(requestCode)
                    }
                    di?.dismiss()
                }

                override fun onNegativeClicked(di: DialogInterface?) {
                    // Deny only closes the dialog, and the form fields stay as they were.
                    di?.dismiss()
                }
            }
        )
    }
}
