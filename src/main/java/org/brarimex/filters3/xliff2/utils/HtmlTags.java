/*
 * Keeps two sets of lowercase HTML tag names, internal and external, which are filled once by the
 * static block from pipe-separated lists. It also holds two case-insensitive patterns, one for
 * HTML tags and one for entities and character references.
 */
package org.brarimex.filters3.xliff2.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class HtmlTags {

    public static Set<String> INTERNAL_TAGS = new HashSet<String>();

    public static Set<String> EXTERNAL_TAGS = new HashSet<String>();

    /**
     * The first group takes an opening tag such as "<b>" (giving "b"), the second a closing tag
     * such as "</b>", and the third a self-closing tag such as "<br/>" (giving "br").
     */
    public static final Pattern PATTERN_HTML = Pattern
        .compile("<(?!/)([^>]+)(?<!/)>|</([^/>]+)>|<([^/>]+)/>",
            Pattern.CASE_INSENSITIVE);
    /**
     * Also matches "&nbsp;" and named entities double-escaped as "&amp;...;", plus hex and decimal
     * character references.
     */
    public static final Pattern PATTERN_ENTITIES = Pattern
        .compile("(&(amp;)?nbsp;)|(&(amp;)?[a-z]+;)|(&#x[0-9A-F]+;)|(&#[0-9]+;)",
            Pattern.CASE_INSENSITIVE);

    static {

        String internal_tags = "a|abbr|acronym|area|b|basefont|bdo|blink|br|cite|code|del|dfn|em|font|i|img|ins|kbd|keygen|label|map"
            + "|mark|nobr|output|q|s|samp|small|span|strike|strong|sub|sup|time|tt|u|var|wbr";
        String external_tags = "html|head|meta|body|script|style|h1|h2|h3|h4|h5|h6|hr|p|pre|div|ol|ul|li|dl|dt|dd|audio|datalist|fieldset|form|meter"
            + "|option|optgroup|progress|select|source|track|video|frame|frameset|noframes|iframe|figure|figcaption|menu"
            + "|menuitem|header|footer|main|section|article|aside|details|dialog|summary|table|thead|tbody|tfoot|th|tr|td"
            + "|col|colgroup";

        // split takes a regex, so the pipe is escaped; later HashSet lookups are exact and
        // case-sensitive.
        String[] internal_tag_array = internal_tags.split("\\|");
        for (String internal_tag : internal_tag_array) {
            INTERNAL_TAGS.add(internal_tag);
        }

        String[] external_tag_array = external_tags.split("\\|");
        for (String external_tag : external_tag_array) {
            EXTERNAL_TAGS.add(external_tag);
        }
    }

}
