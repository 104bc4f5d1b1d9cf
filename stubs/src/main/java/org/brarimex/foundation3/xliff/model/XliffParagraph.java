// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;

/**
 * A TXLF paragraph: one group, with one trans-unit for each segment.
 */
public class XliffParagraph {

    private final Element group;
    private final List<XliffSegment> segments = new ArrayList<XliffSegment>();

    /**
     * Reads the paragraph's segments from its group.
     */
    @SuppressWarnings("unchecked")
    public XliffParagraph(Element group) {
        this.group = group;
        for (Element unit : (List<Element>) group.elements("trans-unit")) {
            segments.add(new XliffSegment(unit));
        }
    }

    public String getId() {
        return group.attributeValue("id");
    }

    /**
     * Replaces the segments with one for each source content, with no target.
     */
    public void updateSegmentation(TranslatableContent[] sources) {
        for (XliffSegment segment : segments) {
            group.remove(segment.unit);
        }
        segments.clear();
        for (TranslatableContent source : sources) {
            Element unit = group.addElement("trans-unit").addAttribute("id", getId() + "-" + (segments.size() + 1));
            segments.add(new XliffSegment(unit, source, null));
        }
    }

    public Iterator<XliffSegment> getSegmentsIterator() {
        return segments.iterator();
    }

    public void setMaxlen(int maxlen) {
        group.addAttribute("maxwidth", String.valueOf(maxlen));
        group.addAttribute("size-unit", "char");
    }

    /**
     * Writes every segment into the document's tree.
     */
    public void update() {
        for (XliffSegment segment : segments) {
            segment.update();
        }
    }

    /**
     * Each segment's target, or its source where it has no target, in order.
     */
    public TranslatableContent getTranslatedParagraphContent() {
        TranslatableContent result = new TranslatableContent();
        for (XliffSegment segment : segments) {
            TranslatableContent content = segment.target != null ? segment.target : segment.source;
            for (AbstractXliffContent.TextHolderIterator it = content.getTextHolderIterator(); it.hasNext();) {
                result.add(it.next());
            }
        }
        return result;
    }
}
