/*
 * Runs the two command-line programs through their main2 entry points against a copy of
 * examples/sample.xlf in a temporary folder, then checks the files they write, their return codes
 * and their standard-error text. run swaps System.err for an in-memory stream for the length of
 * one call and leaves the captured text in stderr, so an assertion on stderr only sees the call
 * just before it. convert and merge wrap run, and sample copies the example into the folder so
 * that every written file lands beside it and is removed after each test.
 */
package org.brarimex.filters3.xliff2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.IntSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Standard-error text of the latest run call, replaced on every call.
     */
    private String stderr;

    private int run(IntSupplier program) {
        PrintStream saved = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            return program.getAsInt();
        } finally {
            // Restoring in finally puts the real standard error back even when the program throws,
            // so later tests and JUnit's own output are not swallowed.
            System.setErr(saved);
            stderr = buffer.toString();
        }
    }

    private int convert(String... argv) {
        return run(() -> ConvertXliff2.main2(argv));
    }

    private int merge(String... argv) {
        return run(() -> MergeXliff2.main2(argv));
    }

    private File sample() throws Exception {
        File sample = new File(folder.getRoot(), "sample.xlf");
        // The relative path is resolved against the working directory, so these tests must run
        // from the folder that holds examples.
        FileUtils.copyFile(new File("examples/sample.xlf"), sample);
        return sample;
    }

    @Test
    public void convertWritesTheSegmentsWithTheirTags() throws Exception {
        File sample = sample();
        // The TXLF is named after the input path with ".txlf" appended, so it is written to
        // sample.xlf.txlf in the temporary folder.
        assertEquals(0, convert(sample.getPath()));
        String txlf = TestFiles.read(new File(sample.getPath() + ".txlf"));
        assertTrue(txlf.contains("datatype=\"x-xliff2\" source-language=\"en-US\" target-language=\"fr-FR\""));
        assertTrue(txlf.contains("<source>Welcome to <bpt id=\"1\" rid=\"1\" ctype=\"x-fmt\">"
                + "&lt;pc id=\"1\" type=\"fmt\" sizeRestriction=\"40\"&gt;</bpt>our shop"
                + "<ept id=\"2\" rid=\"1\" ctype=\"x-fmt\">&lt;/pc&gt;</ept>!<ph id=\"3\""));
        assertTrue(txlf.indexOf("Prices include tax.") > txlf.indexOf("Welcome"));
        assertFalse(txlf.contains("SKU-1234"));
    }

    @Test
    public void mergeWritesTheTranslatedTargets() throws Exception {
        File sample = sample();
        convert(sample.getPath());
        File txlf = new File(sample.getPath() + ".txlf");
        TestFiles.translate(txlf, "our shop", "notre boutique");
        assertEquals(0, merge(txlf.getPath()));
        // The merged name is built from the input name and the target language, sample plus
        // "-fr-FR" plus ".xlf". In the TXLF the tags were placeables numbered 1, 2 and 3, and here
        // they come back as pc id 1 and ph id 2 with their original attributes.
        String merged = TestFiles.read(new File(folder.getRoot(), "sample-fr-FR.xlf"));
        assertTrue(merged.contains("<target>Welcome to <pc id=\"1\" type=\"fmt\" sizeRestriction=\"40\">"
                + "notre boutique</pc>!<ph id=\"2\" dataRef=\"d1\">"));
        assertTrue(merged.contains("<target>Prices include tax.</target>"));
        assertTrue(merged.contains("trgLang=\"fr-FR\""));
    }

    @Test
    public void optionErrorsGiveTheirReturnCodes() throws Exception {
        String sample = sample().getPath();
        assertEquals(1, convert("-h"));
        assertTrue(stderr.startsWith("Usage: ConvertXliff2"));
        assertEquals(-1, merge("-h"));
        assertEquals(1, convert("-z", sample));
        assertTrue(stderr.contains("Unrecognized option -z."));
        assertEquals(-1, merge("-z", sample));
        assertEquals(-1, convert("-p", "-3", sample));
        assertTrue(stderr.contains("Invalid number -p -3"));
        assertEquals(-1, convert("-pmany", sample));
        assertEquals(-1, convert("-c", "missing.properties", sample));
        assertTrue(stderr.contains("Config file `missing.properties' does not exist."));
        assertEquals(-1, merge("-c", "missing.properties"));
        assertEquals(-1, convert("-x", "", sample));
        assertFalse(new File(sample + ".txlf").exists());
    }

    @Test
    public void noInputFileIsReported() throws Exception {
        // With no arguments, convert gives 1. Merge given the .xlf instead of a TXLF also reports
        // no input, with -1. Convert limited to the xml extension finds no match among .xlf files
        // and gives 1.
        assertEquals(1, convert());
        assertTrue(stderr.startsWith("No input files found."));
        assertEquals(-1, merge(sample().getPath()));
        assertTrue(stderr.startsWith("No input files found."));
        assertEquals(1, convert("-x", "xml", sample().getPath()));
    }

    @Test
    public void extensionOptionReplacesTheDefaultOnes() throws Exception {
        File sample = sample();
        File other = new File(folder.getRoot(), "other.xml");
        FileUtils.copyFile(sample, other);
        // -x replaces the default extensions rather than adding to them, so other.xml is converted
        // while sample.xlf is skipped.
        assertEquals(0, convert("-x", "xml", sample.getPath(), other.getPath()));
        assertTrue(new File(other.getPath() + ".txlf").exists());
        assertFalse(new File(sample.getPath() + ".txlf").exists());
    }
}
