// Stand-in for the maker's XML library, written from this filter's calls.
package org.brarimex.foundation3.xml;

public class XmlUtils {

    /**
     * Escapes the characters that cannot stand as they are in element text.
     */
    public static String encodeXmlEntities(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
