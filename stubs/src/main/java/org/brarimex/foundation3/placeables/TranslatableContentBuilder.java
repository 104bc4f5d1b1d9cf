// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

import org.brarimex.foundation3.xliff.model.AbstractXliffContent;

/**
 * Builds an ordered run of plain text and placeables.
 */
public class TranslatableContentBuilder {

    public enum TranslatableContentType {
        SEGMENT
    }

    /**
     * Translatable content: plain text and placeables, in order.
     */
    public static class TranslatableContent extends AbstractXliffContent {
    }

    private final TranslatableContent content = new TranslatableContent();

    public TranslatableContentBuilder(TranslatableContentType type) {
    }

    public void addText(String text) {
        content.add(new PlainText(text));
    }

    public void addPlaceable(TypedPlaceable placeable) {
        content.add(placeable);
    }

    public TranslatableContent getTranslatableContent() {
        return content;
    }
}
