// Stand-in for the maker's progress library, written from this filter's calls.
package org.brarimex.foundation3.core.progress;

/**
 * Thrown when the user stops a running job.
 */
public class UserAbortException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
