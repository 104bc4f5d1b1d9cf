// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.dom4j.Document;
import org.dom4j.Element;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.xliff.XliffConfigurationConverter;
import org.brarimex.foundation3.xml.XmlParser;

/**
 * Reads a TXLF written by DefaultXliffBuilder. An XLIFF 2.0 file can be opened too, for its
 * locales only.
 */
public class XliffDocument {

    public static final String NAMESPACE = "urn:oasis:names:tc:xliff:document:1.2";
    public static final String HIDDEN_SEGMENTS = "hidden-segments";
    public static final String FILTER_CONFIGURATION = "filter-configuration";

    private static final String NAMESPACE_XLIFF20 = "urn:oasis:names:tc:xliff:document:2.0";

    private Element file;
    private final Locale sourceLocale;
    private final Locale targetLocale;
    private final List<XliffParagraph> paragraphs = new ArrayList<XliffParagraph>();

    public XliffDocument(File txlf) {
        this(XmlParser.parseXmlFile(txlf.getAbsolutePath()));
    }

    @SuppressWarnings("unchecked")
    public XliffDocument(Document document) {
        Element root = document.getRootElement();
        if (NAMESPACE_XLIFF20.equals(root.getNamespaceURI())) {
            sourceLocale = makeLocale(root.attributeValue("srcLang"));
            targetLocale = makeLocale(root.attributeValue("trgLang"));
            return;
        }
        file = root.element("file");
        sourceLocale = makeLocale(file.attributeValue("source-language"));
        targetLocale = makeLocale(file.attributeValue("target-language"));
        for (Element group : (List<Element>) file.element("body").elements("group")) {
            paragraphs.add(new XliffParagraph(group));
        }
    }

    private static Locale makeLocale(String name) {
        try {
            return name == null ? null : Locale.makeLocale(name);
        } catch (LocaleException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    private String getSetting(String name) {
        for (Iterator<?> it = file.element("header").element("prop-group").elementIterator("prop"); it.hasNext();) {
            Element prop = (Element) it.next();
            if (name.equals(prop.attributeValue("prop-type"))) {
                return prop.getText();
            }
        }
        return null;
    }

    public String getDatatype() {
        return file.attributeValue("datatype");
    }

    public Locale getSourceLocale() {
        return sourceLocale;
    }

    /**
     * Null when the document names no target locale.
     */
    public Locale getTargetLocale() {
        return targetLocale;
    }

    public Configuration getConfiguration(XliffConfigurationConverter converter) {
        return converter.createConfigurationObject(getSetting(FILTER_CONFIGURATION));
    }

    public boolean useHiddenSegments() {
        return "true".equals(getSetting(HIDDEN_SEGMENTS));
    }

    public XliffParagraphIterator getParagraphIterator() {
        return new XliffParagraphIterator(paragraphs.iterator());
    }

    public void dispose() {
        file = null;
        paragraphs.clear();
    }

    public static class XliffParagraphIterator {

        private final Iterator<XliffParagraph> iterator;

        private XliffParagraphIterator(Iterator<XliffParagraph> iterator) {
            this.iterator = iterator;
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public XliffParagraph next() {
            return iterator.next();
        }
    }
}
