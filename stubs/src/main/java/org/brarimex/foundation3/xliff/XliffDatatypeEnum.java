// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff;

/**
 * The values that XLIFF 1.2 predefines for a file's datatype.
 */
public enum XliffDatatypeEnum {
    ASP, C, CDF, CFM, CPP, CSHARP, CSTRING, CSV, DATABASE, DOCUMENTFOOTER, DOCUMENTHEADER, FILEDIALOG,
    FORM, HTML, HTMLBODY, INI, INTERLEAF, JAVACLASS, JAVAPROPERTYRESOURCEBUNDLE, JAVALISTRESOURCEBUNDLE,
    JAVASCRIPT, JSCRIPT, LAYOUT, LISP, MARGIN, MENUFILE, MESSAGEFILE, MIF, MIMETYPE, MO, MSGLIB,
    PAGEFOOTER, PAGEHEADER, PARAMETERS, PASCAL, PHP, PLAINTEXT, PO, REPORT, RESOURCES, RESX, RTF, SGML,
    SGMLDTD, SVG, VBSCRIPT, WARNING, WINRES, XHTML, XML, XMLDTD, XSL, XUL;

    /**
     * A predefined or "x-" datatype stays; any other gets "x-" in front, e.g. "xliff2" gives
     * "x-xliff2".
     */
    public static String normalizeDatatype(String datatype) {
        if (datatype.startsWith("x-")) {
            return datatype;
        }
        for (XliffDatatypeEnum value : values()) {
            if (value.name().toLowerCase(java.util.Locale.ROOT).equals(datatype)) {
                return datatype;
            }
        }
        return "x-" + datatype;
    }
}
