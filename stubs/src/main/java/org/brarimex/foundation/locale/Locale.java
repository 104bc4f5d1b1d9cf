// Stand-in for the maker's locale library, written from this filter's calls.
package org.brarimex.foundation.locale;

import java.util.IllformedLocaleException;

import org.apache.commons.lang.StringUtils;

/**
 * A locale identified by its normalized BCP 47 tag, such as "fr-FR" or "zh-Hant-TW".
 */
public class Locale {

    private final String tag;

    private Locale(String tag) {
        this.tag = tag;
    }

    /**
     * Accepts BCP 47 tags, with "_" taken for "-". A null, blank or ill-formed name is refused.
     */
    public static Locale makeLocale(String name) throws LocaleException {
        if (StringUtils.isBlank(name)) {
            throw new LocaleException("Empty locale name");
        }
        try {
            java.util.Locale locale = new java.util.Locale.Builder().setLanguageTag(name.trim().replace('_', '-')).build();
            return new Locale(locale.toLanguageTag());
        } catch (IllformedLocaleException ex) {
            throw new LocaleException("Invalid locale `" + name + "': " + ex.getMessage());
        }
    }

    @Override
    public String toString() {
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Locale && tag.equals(((Locale) other).tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
