// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * Plain text inside translatable content.
 */
public class PlainText implements TextHolder {

    private final String text;

    public PlainText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
