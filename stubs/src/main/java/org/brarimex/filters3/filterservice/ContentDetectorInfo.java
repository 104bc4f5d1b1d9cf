// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

import java.io.File;

/**
 * What a detector reports about a file it supports.
 */
public class ContentDetectorInfo<T> {

    private String extension;
    private String prettyName;

    /**
     * The priority, sub-rule and detector are the host's to weigh; this stand-in keeps none.
     */
    public ContentDetectorInfo(int priority, File subRule, T detector) {
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPrettyName() {
        return prettyName;
    }

    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }
}
