/*
 * Handles a tap on a place suggestion by showing its description in the activity's autocomplete
 * field. It then asks the places API for that place's details, which PlaceDetailsListener delivers
 * back to the same activity.
 */
package com.galrifen.qrscanner.ui.activities

import android.view.View
import android.widget.AdapterView

import `in`.madapps.placesautocomplete.PlaceAPI
import `in`.madapps.placesautocomplete.model.Place

internal class PlaceSelectedListener(val activity: CreateQRActivity, private val placesApi: PlaceAPI) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        val place = adapterView.getItemAtPosition(position) as Place
        activity.mAutocomplete?.setText(place.description)
        println("CreateQRActivity.init " + place.description + " " + place.id)
        placesApi.fetchPlaceDetails(place.id, PlaceDetailsListener(this))
    }
}
