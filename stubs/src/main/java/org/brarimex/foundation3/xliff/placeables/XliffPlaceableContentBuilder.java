// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.placeables;

/**
 * Collects the raw markup a placeable stands for.
 */
public class XliffPlaceableContentBuilder {

    private final StringBuilder content = new StringBuilder();

    public void addText(String text) {
        content.append(text);
    }

    public String getPlaceableContent() {
        return content.toString();
    }
}
