// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.PlainText;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;

/**
 * A segment of a TXLF paragraph: one trans-unit with its source, optional target and notes.
 * Placeables are written as ph (standalone), bpt (open), ept (close) or it (isolated).
 */
public class XliffSegment {

    final Element unit;
    final TranslatableContent source;
    TranslatableContent target;

    XliffSegment(Element unit, TranslatableContent source, TranslatableContent target) {
        this.unit = unit;
        this.source = source;
        this.target = target;
    }

    /**
     * Reads the segment from its trans-unit.
     */
    XliffSegment(Element unit) {
        this(unit, read(unit.element("source")), unit.element("target") == null ? null : read(unit.element("target")));
    }

    public void updateTarget(TranslatableContent target) {
        this.target = target;
    }

    /**
     * Writes the source and the target, if any, at the head of the trans-unit.
     */
    @SuppressWarnings("unchecked")
    public void update() {
        for (String name : new String[] { "source", "target" }) {
            Element old = unit.element(name);
            if (old != null) {
                unit.remove(old);
            }
        }
        List<Node> content = unit.content();
        if (target != null) {
            content.add(0, write("target", target));
        }
        content.add(0, write("source", source));
    }

    public void addSegmentNote(String from, Date date, XliffSegmentNoteType type, String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        unit.addElement("note")
                .addAttribute("from", from)
                .addAttribute("date", format.format(date))
                .addAttribute("type", type.name().toLowerCase(java.util.Locale.ROOT))
                .setText(text);
    }

    private Element write(String name, TranslatableContent content) {
        Element element = DocumentHelper.createElement(QName.get(name, unit.getNamespace()));
        for (AbstractXliffContent.TextHolderIterator it = content.getTextHolderIterator(); it.hasNext();) {
            TextHolder holder = it.next();
            if (!(holder instanceof TypedPlaceable)) {
                element.addText(holder.getText());
                continue;
            }
            TypedPlaceable placeable = (TypedPlaceable) holder;
            Element tag = element.addElement(placeable.getTagName().tag())
                    .addAttribute("id", placeable.getId())
                    .addAttribute("rid", placeable.getReferenceId())
                    .addAttribute("ctype", placeable.getType().getType())
                    .addAttribute("equiv-text", placeable.getEquivText())
                    .addAttribute("disp", placeable.getDisplayText());
            if (placeable.isIsolated()) {
                tag.addAttribute("pos", placeable.getClosingType() == PlaceableClosingType.CLOSE ? "close" : "open");
            }
            tag.setText(placeable.getText());
        }
        return element;
    }

    private static TranslatableContent read(Element element) {
        TranslatableContent content = new TranslatableContent();
        read(element, content);
        return content;
    }

    /**
     * Text becomes plain text and the inline codes placeables; other elements are read through.
     */
    @SuppressWarnings("unchecked")
    private static void read(Element element, TranslatableContent content) {
        for (Node node : (List<Node>) element.content()) {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                content.add(new PlainText(node.getText()));
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element tag = (Element) node;
                PlaceableClosingType closingType = closingType(tag);
                if (closingType == null) {
                    read(tag, content);
                    continue;
                }
                TypedPlaceable placeable = new TypedPlaceable(closingType, tag.getText(),
                        PlaceableTypeHolder.createInstance(tag.attributeValue("ctype")), tag.attributeValue("id"));
                placeable.setReferenceId(tag.attributeValue("rid"));
                placeable.setEquivText(tag.attributeValue("equiv-text"));
                placeable.setDisplayText(tag.attributeValue("disp"));
                placeable.setIsolated(tag.getName().equals("it"));
                content.add(placeable);
            }
        }
    }

    private static PlaceableClosingType closingType(Element tag) {
        switch (tag.getName()) {
        case "ph":
            return PlaceableClosingType.STANDALONE;
        case "bpt":
            return PlaceableClosingType.OPEN;
        case "ept":
            return PlaceableClosingType.CLOSE;
        case "it":
            return "close".equals(tag.attributeValue("pos")) ? PlaceableClosingType.CLOSE : PlaceableClosingType.OPEN;
        default:
            return null;
        }
    }
}
