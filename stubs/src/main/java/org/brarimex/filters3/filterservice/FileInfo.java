// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

import org.brarimex.foundation.locale.Locale;

/**
 * The locales a file declares.
 */
public interface FileInfo {

    Locale getSourceLocale();

    Locale getTargetLocale();
}
