// Stand-in for the places autocomplete library's adapter: offers no suggestions.
package in.madapps.placesautocomplete.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import in.madapps.placesautocomplete.PlaceAPI;
import in.madapps.placesautocomplete.model.Place;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<Place> {
    public PlacesAutoCompleteAdapter(Context context, PlaceAPI placeAPI) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }
}
