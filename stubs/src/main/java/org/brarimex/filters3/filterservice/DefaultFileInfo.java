// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

import org.brarimex.foundation.locale.Locale;

public class DefaultFileInfo implements FileInfo {

    private final Locale sourceLocale;
    private final Locale targetLocale;

    public DefaultFileInfo(Locale sourceLocale, Locale targetLocale) {
        this.sourceLocale = sourceLocale;
        this.targetLocale = targetLocale;
    }

    public Locale getSourceLocale() {
        return sourceLocale;
    }

    public Locale getTargetLocale() {
        return targetLocale;
    }
}
