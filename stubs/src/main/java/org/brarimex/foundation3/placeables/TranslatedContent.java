// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * A source content with its translation, if any.
 */
public interface TranslatedContent {

    TranslatableContentBuilder.TranslatableContent getSourceContent();

    TranslatableContentBuilder.TranslatableContent getTargetContent();

    int getTmScore();

    boolean isEmptySourceContent();

    boolean isEmptyTargetContent();
}
