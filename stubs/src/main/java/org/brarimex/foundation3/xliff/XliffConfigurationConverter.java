// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff;

import org.apache.commons.configuration.Configuration;

/**
 * Turns a filter's configuration into the string stored in a TXLF, and back.
 */
public interface XliffConfigurationConverter {

    Configuration createConfigurationObject(String configurationString);

    String createConfigurationString(Configuration configuration);
}
