// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatedContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Builds a TXLF: an XLIFF 1.2 document with one file, whose header holds the builder's settings
 * and whose body holds one group for each paragraph and one trans-unit for each segment.
 */
public class DefaultXliffBuilder {

    /**
     * Elements that hold only other elements; each of their children is saved on its own line.
     */
    private static final List<String> STRUCTURE = Arrays.asList("xliff", "file", "header", "prop-group", "body",
            "group", "trans-unit");

    private final Document document = DocumentHelper.createDocument();
    private final Element file;
    private final Element settings;
    private final Element body;
    private int paragraphCount = 0;

    public DefaultXliffBuilder(Locale source, String originalFileName, String datatype) {
        Element root = document.addElement("xliff", XliffDocument.NAMESPACE).addAttribute("version", "1.2");
        file = root.addElement("file")
                .addAttribute("original", originalFileName)
                .addAttribute("datatype", XliffDatatypeEnum.normalizeDatatype(datatype))
                .addAttribute("source-language", source.toString());
        settings = file.addElement("header").addElement("prop-group").addAttribute("name", "settings");
        setSetting(XliffDocument.HIDDEN_SEGMENTS, "true");
        body = file.addElement("body");
    }

    private void setSetting(String name, String value) {
        for (Iterator<?> it = settings.elementIterator("prop"); it.hasNext();) {
            Element prop = (Element) it.next();
            if (name.equals(prop.attributeValue("prop-type"))) {
                prop.setText(value);
                return;
            }
        }
        settings.addElement("prop").addAttribute("prop-type", name).setText(value);
    }

    public void setParagraphsPerPage(int paragraphsPerPage) {
        setSetting("paragraphs-per-page", String.valueOf(paragraphsPerPage));
    }

    public void setCanAddFormatting(boolean canAddFormatting) {
        setSetting("can-add-formatting", String.valueOf(canAddFormatting));
    }

    public void setCanMerge(boolean canMerge) {
        setSetting("can-merge", String.valueOf(canMerge));
    }

    public void setCanEditSource(boolean canEditSource) {
        setSetting("can-edit-source", String.valueOf(canEditSource));
    }

    public void setTargetLocale(Locale targetLocale) {
        file.addAttribute("target-language", targetLocale.toString());
    }

    /**
     * Stores the converter's string for the configuration, which may be null.
     */
    public void addFiltersConfiguration(Configuration configuration, XliffConfigurationConverter converter) {
        setSetting(XliffDocument.FILTER_CONFIGURATION, converter.createConfigurationString(configuration));
    }

    /**
     * Adds a paragraph with the next id and one segment for each content, with its target if it
     * has one.
     */
    public XliffParagraph addParagraph(List<TranslatedContent> contents) {
        Element group = body.addElement("group").addAttribute("id", String.valueOf(++paragraphCount));
        XliffParagraph paragraph = new XliffParagraph(group);
        List<TranslatableContent> sources = new ArrayList<TranslatableContent>();
        for (TranslatedContent content : contents) {
            sources.add(content.getSourceContent());
        }
        paragraph.updateSegmentation(sources.toArray(new TranslatableContent[sources.size()]));
        Iterator<XliffSegment> segments = paragraph.getSegmentsIterator();
        for (TranslatedContent content : contents) {
            XliffSegment segment = segments.next();
            if (!content.isEmptyTargetContent()) {
                segment.updateTarget(content.getTargetContent());
            }
        }
        paragraph.update();
        return paragraph;
    }

    public void save(File target) {
        Document copy = (Document) document.clone();
        breakLines(copy.getRootElement());
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            new XMLWriter(out, new OutputFormat()).write(copy);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private static void breakLines(Element element) {
        if (!STRUCTURE.contains(element.getName())) {
            return;
        }
        List<?> children = new ArrayList<Object>(element.content());
        element.clearContent();
        for (Object child : children) {
            element.addText("\n");
            element.add((Node) child);
            if (child instanceof Element) {
                breakLines((Element) child);
            }
        }
        element.addText("\n");
    }

    /**
     * The document being built.
     */
    public XliffDocument getXliffDocument() {
        return new XliffDocument(document);
    }
}
