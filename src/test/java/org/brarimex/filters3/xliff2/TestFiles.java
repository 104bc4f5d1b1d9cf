/*
 * Helpers the tests share. xliff wraps unit markup in a fixed XLIFF 2.0 document with srcLang en,
 * trgLang fr and one file f1. write and read always use UTF-8. translate edits a TXLF by pattern
 * rather than by XML parsing, placing a target right after each source that holds the given text.
 */
package org.brarimex.filters3.xliff2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Writes XLIFF 2.0 inputs and fills TXLF targets by hand, as a translator would.
 */
public class TestFiles {

    /**
     * The lazy group stops at the first closing tag, so each match is exactly one source element.
     * Without DOTALL, a source that spans a line break is never matched.
     */
    private static final Pattern SOURCE = Pattern.compile("<source>(.*?)</source>");

    public static String xliff(String fileContent) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff xmlns=\"urn:oasis:names:tc:xliff:document:2.0\" version=\"2.0\" srcLang=\"en\" trgLang=\"fr\">"
                + "<file id=\"f1\">" + fileContent + "</file></xliff>";
    }

    public static File write(File file, String content) throws IOException {
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }

    public static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * Adds a target to each TXLF segment whose source holds from: a copy of the source, inline
     * elements included, with from replaced by to.
     */
    public static void translate(File txlf, String from, String to) throws IOException {
        Matcher matcher = SOURCE.matcher(read(txlf));
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // A source without from gets an empty string here, so it stays untranslated. replace
            // changes every occurrence of from in the source, not just the first.
            String target = matcher.group(1).contains(from)
                    ? "\n<target>" + matcher.group(1).replace(from, to) + "</target>" : "";
            // quoteReplacement is needed because source text may hold $ or a backslash, which
            // appendReplacement would otherwise read as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group() + target));
        }
        matcher.appendTail(result);
        write(txlf, result.toString());
    }
}
