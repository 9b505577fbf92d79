// Stand-in for the places autocomplete library's place details model.
package in.madapps.placesautocomplete.model;

public class PlaceDetails {
    public double lat;
    public double lng;
}
