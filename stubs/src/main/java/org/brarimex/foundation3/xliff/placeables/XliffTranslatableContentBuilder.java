// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.placeables;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;

/**
 * Builds translatable content for a TXLF segment.
 */
public class XliffTranslatableContentBuilder extends TranslatableContentBuilder {

    public XliffTranslatableContentBuilder(TranslatableContentType type) {
        super(type);
    }

    /**
     * Adds a placeable whose partner is not in the same segment; it is written as it.
     */
    public void addIsolatedPlaceable(TypedPlaceable placeable) {
        placeable.setIsolated(true);
        addPlaceable(placeable);
    }
}
