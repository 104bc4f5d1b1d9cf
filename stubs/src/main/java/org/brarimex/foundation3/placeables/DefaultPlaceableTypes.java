// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * The ctype values that XLIFF 1.2 predefines. The first four belong on paired codes (bpt, ept),
 * the others on standalone and isolated ones (ph, it). Any other type is user-defined and starts
 * with "x-".
 */
public enum DefaultPlaceableTypes {
    BOLD(true), ITALIC(true), UNDERLINED(true), LINK(true), IMAGE(false), PB(false), LB(false);

    private static final String USER_DEFINED_PREFIX = "x-";

    private final boolean paired;

    private DefaultPlaceableTypes(boolean paired) {
        this.paired = paired;
    }

    private static DefaultPlaceableTypes find(String type) {
        for (DefaultPlaceableTypes value : values()) {
            if (value.name().toLowerCase(java.util.Locale.ROOT).equals(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A predefined or "x-" type stays; any other gets "x-" in front, e.g. "fmt" gives "x-fmt".
     */
    public static String normalizeType(String type) {
        if (type.startsWith(USER_DEFINED_PREFIX) || find(type) != null) {
            return type;
        }
        return USER_DEFINED_PREFIX + type;
    }

    /**
     * Like normalizeType, and a predefined type that XLIFF 1.2 does not allow on tagName also gets
     * "x-", e.g. "lb" on BPT gives "x-lb".
     */
    public static String normalizeTypeForTagType(PlaceableTagName tagName, String type) {
        DefaultPlaceableTypes predefined = find(type);
        if (predefined == null) {
            return normalizeType(type);
        }
        boolean pairedTag = tagName == PlaceableTagName.BPT || tagName == PlaceableTagName.EPT;
        return predefined.paired == pairedTag ? type : USER_DEFINED_PREFIX + type;
    }
}
