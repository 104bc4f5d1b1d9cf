// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

public enum PlaceableClosingType {
    OPEN, CLOSE, STANDALONE
}
