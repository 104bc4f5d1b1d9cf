// Stand-in for the maker's filter service library, written from this filter's calls.
package org.brarimex.filters3.filterservice;

/**
 * One configuration option that a filter service offers to the host.
 */
public interface ConfigurationValueHolder {
}
