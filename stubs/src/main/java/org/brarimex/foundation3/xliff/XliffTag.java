// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff;

public enum XliffTag {
    SOURCE("source"), ROOT("xliff");

    private final String tag;

    private XliffTag(String tag) {
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }
}
