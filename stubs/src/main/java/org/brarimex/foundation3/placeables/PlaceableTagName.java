// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * The TXLF (XLIFF 1.2) inline elements a placeable is written as.
 */
public enum PlaceableTagName {
    BPT, EPT, PH, IT;

    public String tag() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
