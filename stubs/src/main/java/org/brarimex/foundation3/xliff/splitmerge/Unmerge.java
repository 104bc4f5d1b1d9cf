// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.splitmerge;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * Splits paragraphs that an editor joined back into the ones the filter wrote. Joining paragraphs
 * is the editor's work (the host's), and this filter's TXLF forbids it (can-merge is false), so
 * this stand-in finds no joined paragraph and reports none as updated.
 */
public class Unmerge {

    public void unmergeXliffDocument(XliffDocument document) {
    }

    public boolean isUpdated(String id) {
        return false;
    }

    public XliffParagraph getUpdatedParagraph(String id) {
        return null;
    }
}
