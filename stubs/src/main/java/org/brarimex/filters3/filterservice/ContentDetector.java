// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.List;

/**
 * Tells the host whether it can handle a file.
 */
public interface ContentDetector<T> {

    /**
     * Null when the file is not supported.
     */
    ContentDetectorInfo<T> supports(File file, List<File> subRules);

    ContentDetector<T> getNewInstance();

    boolean isClonable();
}
