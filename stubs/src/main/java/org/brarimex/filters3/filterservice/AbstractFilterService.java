// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

import org.brarimex.foundation3.xliff.filters.XliffAligner;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;

/**
 * Holds the paragraph reader and the aligner that a filter service hands to the host.
 */
public abstract class AbstractFilterService implements FilterService {

    private final XliffParagraphReader paragraphReader;
    private final XliffAligner aligner;

    protected AbstractFilterService(XliffParagraphReader paragraphReader, XliffAligner aligner) {
        this.paragraphReader = paragraphReader;
        this.aligner = aligner;
    }

    public XliffParagraphReader getXliffParagraphReader() {
        return paragraphReader;
    }

    public XliffAligner getXliffAligner() {
        return aligner;
    }
}
