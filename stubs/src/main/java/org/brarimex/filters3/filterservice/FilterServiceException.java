// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

public class FilterServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public FilterServiceException(String message) {
        super(message);
    }

    public FilterServiceException(Throwable cause) {
        super(cause);
    }
}
