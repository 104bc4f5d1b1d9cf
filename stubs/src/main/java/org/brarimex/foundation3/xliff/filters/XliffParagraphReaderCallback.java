// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.filters;

import org.brarimex.foundation3.xliff.model.XliffParagraph;

public interface XliffParagraphReaderCallback {

    /**
     * previous is null for the first paragraph, next for the last.
     */
    void handleXliffParagraph(XliffParagraph previous, XliffParagraph current, XliffParagraph next);
}
