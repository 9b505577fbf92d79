/*
 * Receives the result of a place-details request for CreateQRActivity. A failure shows a generic
 * error toast. A success stores the coordinates as strings on the activity and then copies them
 * into its two text fields.
 */
package com.galrifen.qrscanner.ui.activities

import com.galrifen.qrscanner.R

import `in`.madapps.placesautocomplete.listener.OnPlacesDetailsListener
import `in`.madapps.placesautocomplete.model.PlaceDetails

class PlaceDetailsListener internal constructor(private val selected: PlaceSelectedListener) : OnPlacesDetailsListener {
    override fun onError(errorMessage: String) {
        println("CreateQRActivity.onError ${errorMessage}")
        selected.activity.showToastMsg(selected.activity.resources.getString(R.string.goes_wrong_try_again))
    }

    override fun onPlaceDetailsFetched(placeDetails: PlaceDetails) {
        println("CreateQRActivity.onPlaceDetailsFetched ${placeDetails.lng} ${placeDetails.lat}")
        selected.activity.latitude = placeDetails.lat.toString()
        selected.activity.longitude = placeDetails.lng.toString()
        // Only the view updates are posted to the main thread; the two fields are set on the
        // callback's own thread.
        selected.activity.runOnUiThread {
            selected.activity.editText2?.setText(selected.activity.latitude)
            selected.activity.editText3?.setText(selected.activity.longitude)
        }
    }
}
