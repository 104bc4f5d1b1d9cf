// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;

/**
 * What the host tells an aligner before it runs.
 */
public class XliffAlignerInitializeInfo {

    private final File originalDocument;
    private final Configuration configuration;
    private final Locale sourceLocale;
    private final Locale targetLocale;

    public XliffAlignerInitializeInfo(File originalDocument, Configuration configuration, Locale sourceLocale,
            Locale targetLocale) {
        this.originalDocument = originalDocument;
        this.configuration = configuration;
        this.sourceLocale = sourceLocale;
        this.targetLocale = targetLocale;
    }

    public File getOriginalDocument() {
        return originalDocument;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Locale getSourceLocale() {
        return sourceLocale;
    }

    public Locale getTargetLocale() {
        return targetLocale;
    }
}
