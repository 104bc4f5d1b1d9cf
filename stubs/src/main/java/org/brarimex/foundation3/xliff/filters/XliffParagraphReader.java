// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;

/**
 * Reads a source file and hands its TXLF paragraphs to the host one at a time.
 */
public interface XliffParagraphReader {

    void initializeReader(File sourceFile, Configuration config, Locale sourceLocale);

    void startReader(XliffParagraphReaderCallback callback);

    XliffDocument getXliffDocument();

    void closeReader();
}
