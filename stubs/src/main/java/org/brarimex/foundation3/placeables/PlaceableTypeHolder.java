// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * Holds a placeable's type, written as ctype in the TXLF.
 */
public class PlaceableTypeHolder {

    private final String type;

    private PlaceableTypeHolder(String type) {
        this.type = type;
    }

    public static PlaceableTypeHolder createInstance(String type) {
        return new PlaceableTypeHolder(type);
    }

    public String getType() {
        return type;
    }
}
