// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.model;

public enum XliffSegmentNoteType {
    TRANSLATION
}
