// Stand-in for the places autocomplete library's details listener.
package in.madapps.placesautocomplete.listener;

import in.madapps.placesautocomplete.model.PlaceDetails;

public interface OnPlacesDetailsListener {
    void onPlaceDetailsFetched(PlaceDetails placeDetails);

    void onError(String errorMessage);
}
