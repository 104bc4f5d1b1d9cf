/*
 * Implements XliffConfigurationConverter to turn a semicolon-separated string into a Configuration
 * and back, using a BaseConfiguration.
 */
package org.brarimex.filters3.xliff2.utils;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.xliff.XliffConfigurationConverter;

/**
 * Load/save parameters from/into configuration.
 *
 */
public class Xliff2FilterConfigurationConverter
        implements XliffConfigurationConverter {

    public Configuration createConfigurationObject(String configurationString) {
        // isBlank is true for null, empty or whitespace-only input, so such strings give null
        // rather than an empty configuration.
        if (StringUtils.isBlank(configurationString)) {
            return null;
        }
        BaseConfiguration config = new BaseConfiguration();

        String items[] = configurationString.split(";");
        for (String item : items) {
            if (StringUtils.isBlank(item)) {
                continue;
            }
        }

        return config;
    }

    /**
     * Builds an empty buffer, so every configuration gives an empty string.
     */
    public String createConfigurationString(Configuration configuration) {
        StringBuffer buffer = new StringBuffer();

        return buffer.toString();
    }

}
