// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

/**
 * A filter that the host loads: it turns a file into a TXLF and a translated TXLF back into the
 * file's format.
 */
public interface FilterService extends ContentDetector<FilterService> {

    void align(File sourceFile, XliffDocument xliffDocument, File targetFile, Configuration configuration,
            XliffNotificationListener listener) throws XliffNotificationException, FilterServiceException;

    XliffDocument createXliffDocument(File sourceFile, File xliffFile, Locale sourceLocale, Locale targetLocale,
            Configuration configuration, Integer paragraphsPerPage, XliffNotificationListener listener)
            throws XliffNotificationException, FilterServiceException;

    String getDatatype();

    FileInfo getFileInfo(File file) throws FilterServiceException;

    Map<String, ConfigurationValueHolder> getPossibleConfigurations();

    Map<String, ConfigurationValueHolder> getPossibleSystemConfigurations();

    List<String> getPrettyNames();

    List<String> getSupportedExtensions();

    Map<String, String> getPrettyNameExtensionPairs();
}
