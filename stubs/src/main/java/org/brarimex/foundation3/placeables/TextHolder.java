// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * A piece of translatable content: plain text or a placeable.
 */
public interface TextHolder {

    String getText();
}
