// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice.xliff.osgi.services.impl;

import java.util.ResourceBundle;

/**
 * The filter services' messages, from messages.properties beside this class.
 */
public class Messages {

    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("org.brarimex.filters3.filterservice.xliff.osgi.services.impl.messages");

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
