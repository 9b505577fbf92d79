// Stand-in for the places autocomplete library's PlaceAPI: makes no request; details answer with an error.
package in.madapps.placesautocomplete;

import android.content.Context;

import in.madapps.placesautocomplete.listener.OnPlacesDetailsListener;

public class PlaceAPI {
    public void fetchPlaceDetails(String id, OnPlacesDetailsListener listener) {
        listener.onError("Places service is unavailable");
    }

    public static class Builder {
        public Builder apiKey(String apiKey) {
            return this;
        }

        public PlaceAPI build(Context context) {
            return new PlaceAPI();
        }
    }
}
