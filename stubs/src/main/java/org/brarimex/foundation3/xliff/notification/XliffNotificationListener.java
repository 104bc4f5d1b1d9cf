// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.notification;

/**
 * Receives a filter's notifications during import and export.
 */
public interface XliffNotificationListener {
}
