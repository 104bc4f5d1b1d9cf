// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.notification;

/**
 * Thrown when a notification listener stops an import or export.
 */
public class XliffNotificationException extends Exception {

    private static final long serialVersionUID = 1L;
}
