// Stand-in for the maker's progress library, written from this filter's calls.
package org.brarimex.foundation3.core.progress;

import java.io.IOException;

/**
 * Receives progress messages. Throwing tells the caller to stop.
 */
public interface ProcessStatusListener {

    void listen(int count, int percentage, String message) throws IOException;
}
