// Stand-in for the maker's XML library, written from this filter's calls.
package org.brarimex.foundation3.xml;

import java.io.File;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlParser {

    /**
     * Parses a file with dom4j; a failure is thrown as RuntimeException with the parser's message.
     */
    public static Document parseXmlFile(String fileName) {
        try {
            return new SAXReader().read(new File(fileName));
        } catch (DocumentException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Parses an XML fragment inside a wrapper element that carries namespaceDeclaration, such as
     * xmlns="urn:oasis:names:tc:xliff:document:2.0", and returns the wrapper.
     */
    public static Element parseXliffFragment(String xml, String namespaceDeclaration) {
        String document = "<fragment " + namespaceDeclaration + ">" + xml + "</fragment>";
        try {
            return new SAXReader().read(new StringReader(document)).getRootElement();
        } catch (DocumentException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
