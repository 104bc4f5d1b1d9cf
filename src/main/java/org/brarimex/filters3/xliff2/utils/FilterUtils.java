/*
 * Decides whether XLIFF 2 trans-units and segments should be extracted. A trans-unit is skipped
 * only when its translate attribute is exactly "no". A segment is skipped when the text gathered
 * from its source is blank and no child element with an HTML tag name was met. getXliffText sets a
 * static flag that canExtractSegment reads, so the walk must run before the check.
 */
package org.brarimex.filters3.xliff2.utils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.xliff.XliffTag;

public class FilterUtils {

    private static final String SOURCE = XliffTag.SOURCE.tag();

    /**
     * Set by getXliffText, then read and cleared by canExtractSegment; being static, it is shared
     * by every caller.
     */
    private static boolean isHtmlContent;

    public static boolean canExtractTransUnit(Element transunit) {
        if ("no".equals(transunit.attributeValue("translate"))) {
            return false;
        }
        return true;
    }

    public static boolean canExtractSegment(Element segment) {
        Element source = segment.element(SOURCE);
        StringBuffer text = new StringBuffer();
        getXliffText(source, text);
        // For example, a source holding only "<pc> </pc>" gives blank text and returns false,
        // while a source holding only a br element sets the flag and is kept.
        if (StringUtils.isBlank(text.toString()) && !isHtmlContent) {
            return false;
        }
        // Cleared on this path so the next segment starts with the flag unset; on the false path
        // it was already unset.
        isHtmlContent = false;
        return true;
    }

    /**
     * Collects the text of the element, descending into g, mrk, pc and ph
     * tags. Other elements are passed over, and flagged if they are html
     * tags.
     */
    private static void getXliffText(Element root, StringBuffer result) {
        List<Node> content = root.content();
        int max = content.size();
        for (int i = 0; i < max; i++) {
            Node node = content.get(i);
            // Comments and processing instructions match no branch and add nothing.
            if (node.getNodeType() == Node.TEXT_NODE
                    || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                result.append(node.getText());
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element tag = (Element) node;
                String tagName = tag.getName();
                if (tagName.equals("g") || tagName.equals("mrk")
                        || tagName.equals("pc") || tagName.equals("ph")) {
                    getXliffText(tag, result);
                } else {
                    if (HtmlTags.EXTERNAL_TAGS.contains(tagName)
                            || HtmlTags.INTERNAL_TAGS.contains(tagName)) {
                        isHtmlContent = true;
                    }
                    // The element's own text is not collected; the text after it is.
                    continue;
                }
            }
        }
    }

}
