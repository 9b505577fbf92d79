// Stand-in for the places autocomplete library's suggestion model.
package in.madapps.placesautocomplete.model;

public class Place {
    public String id;
    public String description;
}
