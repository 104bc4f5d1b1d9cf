// Stand-in for the maker's locale library, written from this filter's calls.
package org.brarimex.foundation.locale;

/**
 * Thrown for a locale name that is missing or ill-formed.
 */
public class LocaleException extends Exception {

    private static final long serialVersionUID = 1L;

    public LocaleException(String message) {
        super(message);
    }
}
