/*
 * Supplies the fixed version string that getVersion returns.
 */
package org.brarimex.filters3.xliff2;

public class Version {
    private static final String VERSION = "6.39.0";
    
    public static String getVersion() {
        return VERSION;
    }
}
