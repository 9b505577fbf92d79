package com.galrifen.qrscanner.utils

import java.util.Locale
import java.util.TimeZone

/**
 * Spinner entries for the address and calendar forms. The third word of each countryTime entry
 * is its time-zone ID.
 */
object CountryDetails {
    val country: Array<String> = Locale.getISOCountries().map { Locale("", it).displayCountry }.toTypedArray()

    val countryTime: Array<String> = TimeZone.getAvailableIDs().map { "Time Zone $it" }.toTypedArray()
}
