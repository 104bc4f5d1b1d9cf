/*
 * Feeds small XLIFF 2.0 documents built by TestFiles.xliff through ConvertXliff2 and MergeXliff2,
 * and checks both the TXLF and the merged file. convert writes in.xlf, converts it and keeps input
 * and txlf in fields. merge reads the txlf field, so it must follow a convert. merge returns null
 * when no in-fr.xlf was written, which happens both when -a overwrites the input and when the
 * merge is refused. Both helpers assert return code 0, so a refused merge still exits with 0.
 */
package org.brarimex.filters3.xliff2.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.brarimex.filters3.xliff2.ConvertXliff2;
import org.brarimex.filters3.xliff2.MergeXliff2;
import org.brarimex.filters3.xliff2.TestFiles;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that converting and merging rest on, through the two programs.
 */
public class ConvertMergeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File input;
    private File txlf;

    /**
     * Puts the file path after the options, for example options {"-a"} with in.xlf.txlf give
     * {"-a", ".../in.xlf.txlf"}.
     */
    private static String[] argv(String[] options, File file) {
        String[] argv = Arrays.copyOf(options, options.length + 1);
        argv[options.length] = file.getPath();
        return argv;
    }

    private String convert(String fileContent, String... options) throws Exception {
        input = TestFiles.write(new File(folder.getRoot(), "in.xlf"), TestFiles.xliff(fileContent));
        txlf = new File(input.getPath() + ".txlf");
        assertEquals(0, ConvertXliff2.main2(argv(options, input)));
        return TestFiles.read(txlf);
    }

    private String merge(String... options) throws Exception {
        assertEquals(0, MergeXliff2.main2(argv(options, txlf)));
        // The name is "in" plus "-fr", taken from the trgLang that TestFiles.xliff sets, plus
        // ".xlf".
        File merged = new File(folder.getRoot(), "in-fr.xlf");
        return merged.exists() ? TestFiles.read(merged) : null;
    }

    @Test
    public void skippedUnitsAndSegmentsStayInStep() throws Exception {
        // Unit 2 is marked translate="no". Unit 3 mixes a whitespace-only segment, a tag-only
        // segment, plain text, and a lone sc before text, so merge must match each TXLF segment to
        // the right XLIFF segment around the ones that were left out or kept.
        String txlf = convert("<unit id=\"1\"><segment><source>One</source></segment></unit>"
                + "<unit id=\"2\" translate=\"no\"><segment><source>Skip</source></segment></unit>"
                + "<unit id=\"3\"><segment><source> </source></segment>"
                + "<segment><source><b/></source></segment><segment><source>Three</source></segment>"
                + "<segment><source><sc id=\"1\"/>Four</source></segment></unit>");
        assertFalse(txlf.contains("Skip"));
        // Counting the trans-unit openings shows that the five segments outside unit 2 give four
        // trans-units.
        assertEquals(4, txlf.split("<trans-unit").length - 1);
        TestFiles.translate(this.txlf, "One", "Un");
        TestFiles.translate(this.txlf, "Three", "Trois");
        TestFiles.translate(this.txlf, "Four", "Quatre");
        String merged = merge();
        assertTrue(merged.contains("<source>One</source><target>Un</target>"));
        // The skipped unit and the blank segment come back with no target, and the segments after
        // them still receive their own translations.
        assertTrue(merged.contains("<source>Skip</source></segment>"));
        assertTrue(merged.contains("<source> </source></segment>"));
        assertTrue(merged.contains("<source>Three</source><target>Trois</target>"));
        // The lone sc written as an empty element comes back with a separate end tag.
        assertTrue(merged.contains("<target><sc id=\"1\"></sc>Quatre</target>"));
    }

    @Test
    public void inlineTagsBecomePlaceablesAndComeBack() throws Exception {
        String txlf = convert("<unit id=\"1\"><originalData><data id=\"d1\">&lt;i&gt;</data>"
                + "<data id=\"d2\">&lt;/i&gt;</data><data id=\"d3\">&lt;img src=\"a.png\"/&gt;</data></originalData>"
                + "<segment><source>A <pc id=\"1\" dataRefStart=\"d1\" dataRefEnd=\"d2\">b</pc>"
                + "<ph id=\"2\" dataRef=\"d3\"/><pc id=\"3\"><pc id=\"4\">c</pc></pc> <b>d</b><br/></source>"
                + "</segment></unit>");
        // A pc whose content is held in originalData becomes one ph holding the whole element. A
        // ph with dataRef gets equiv-text and disp. A pc without data becomes a bpt and ept pair
        // linked by rid, and nested pairs are numbered in document order: opens 3 and 4, closes 5
        // and 6, outer rid 1, inner rid 2.
        assertTrue(txlf.contains("<ph id=\"1\" ctype=\"x-unknown\">&lt;pc"));
        assertTrue(txlf.contains("<ph id=\"2\" ctype=\"x-unknown\" equiv-text=\" \" disp=\"img\">"));
        assertTrue(txlf.contains("<bpt id=\"3\" rid=\"1\" ctype=\"x-unknown\">&lt;pc id=\"3\"&gt;</bpt>"
                + "<bpt id=\"4\" rid=\"2\" ctype=\"x-unknown\">&lt;pc id=\"4\"&gt;</bpt>c"
                + "<ept id=\"5\" rid=\"2\" ctype=\"x-unknown\">&lt;/pc&gt;</ept>"
                + "<ept id=\"6\" rid=\"1\" ctype=\"x-unknown\">&lt;/pc&gt;</ept>"));
        // The non-XLIFF elements b and br continue the same numbering: b becomes a bold pair with
        // rid 3, and br becomes a bpt with ctype x-lb and rid 4.
        assertTrue(txlf.contains("<bpt id=\"7\" rid=\"3\" ctype=\"bold\">&lt;b&gt;</bpt>d<ept id=\"8\" rid=\"3\" ctype=\"bold\">"));
        assertTrue(txlf.contains("<bpt id=\"9\" rid=\"4\" ctype=\"x-lb\">&lt;br&gt;</bpt>"));
        TestFiles.translate(this.txlf, "A ", "Un ");
        String merged = merge();
        // Merge restores every original element and attribute. The empty ph comes back with an end
        // tag, while br stays self-closing.
        assertTrue(merged.contains("<target>Un <pc id=\"1\" dataRefStart=\"d1\" dataRefEnd=\"d2\">b</pc>"
                + "<ph id=\"2\" dataRef=\"d3\"></ph><pc id=\"3\"><pc id=\"4\">c</pc></pc> <b>d</b><br/></target>"));
    }

    @Test
    public void notesComeFromFileGroupAndUnit() throws Exception {
        String txlf = convert("<notes><note>file note</note></notes><group id=\"g\">"
                + "<notes><note from=\"pm\">group note</note></notes><unit id=\"1\">"
                + "<notes><note>unit note</note><note></note></notes><segment><source>Text</source></segment>"
                + "</unit></group>");
        // The file, group and unit notes each give one TXLF note, and the empty unit note gives
        // none. They appear in the order file, group, unit. A note without from is written with
        // from="unknown", and the pm note keeps its own from.
        assertEquals(3, txlf.split("<note ").length - 1);
        assertTrue(txlf.indexOf("<note from=\"unknown\"") < txlf.indexOf("<note from=\"pm\""));
        assertTrue(txlf.indexOf("group note") < txlf.indexOf("unit note"));
    }

    @Test
    public void sizeRestrictionSetsTheUnitsMaximumLength() throws Exception {
        String txlf = convert("<unit id=\"1\"><segment><source>A <pc id=\"1\" sizeRestriction=\"12\">b</pc>"
                + "</source></segment><segment><source>C</source></segment></unit>"
                + "<unit id=\"2\"><segment><source>D <pc id=\"1\" sizeRestriction=\"many\">e</pc></source>"
                + "</segment></unit>");
        // The restriction of 12 in unit 1's first segment sets maxwidth on the groups of both of
        // that unit's segments, 1 and 2. Unit 2's segment becomes group 3, and its value "many" is
        // not a number, so it gets no width.
        assertTrue(txlf.contains("<group id=\"1\" maxwidth=\"12\" size-unit=\"char\">"));
        assertTrue(txlf.contains("<group id=\"2\" maxwidth=\"12\" size-unit=\"char\">"));
        assertTrue(txlf.contains("<group id=\"3\">"));
    }

    @Test
    public void existingTargetsAreKeptAndCdataStaysCdata() throws Exception {
        String txlf = convert("<unit id=\"1\"><segment><source>Yes</source><target><![CDATA[Oui & <b>]]></target>"
                + "</segment></unit>");
        // The CDATA target is carried into the TXLF as escaped text, and merge writes it back as a
        // CDATA section.
        assertTrue(txlf.contains("<target>Oui &amp; &lt;b&gt;</target>"));
        assertTrue(merge().contains("<target><![CDATA[Oui & <b>]]></target>"));
    }

    @Test
    public void overwriteReplacesTheOriginal() throws Exception {
        convert("<unit id=\"1\"><segment><source>One</source></segment></unit>");
        TestFiles.translate(txlf, "One", "Un");
        // With -a the merge writes into in.xlf itself, so no in-fr.xlf appears.
        assertEquals(null, merge("-a"));
        assertTrue(TestFiles.read(input).contains("<target>Un</target>"));
    }

    @Test
    public void ignoreSkipsFilesAlreadyConverted() throws Exception {
        convert("<unit id=\"1\"><segment><source>One</source></segment></unit>");
        TestFiles.translate(txlf, "One", "Un");
        assertTrue(TestFiles.read(txlf).contains("<target>Un</target>"));
        // With -i, an input whose TXLF already exists is skipped, keeping the hand-made target.
        // Without -i the input is converted again and the target is lost.
        assertEquals(0, ConvertXliff2.main2(new String[] { "-i", input.getPath() }));
        assertTrue(TestFiles.read(txlf).contains("<target>Un</target>"));
        assertEquals(0, ConvertXliff2.main2(new String[] { input.getPath() }));
        assertFalse(TestFiles.read(txlf).contains("<target>"));
    }

    @Test
    public void xliff12InputLeavesAnErrorsFile() throws Exception {
        input = TestFiles.write(new File(folder.getRoot(), "old.xlf"),
                "<xliff xmlns=\"urn:oasis:names:tc:xliff:document:1.2\" version=\"1.2\"/>");
        // XLIFF 1.2 input still exits with 0. It writes no TXLF, but leaves an .errors file beside
        // the input with the reason.
        assertEquals(0, ConvertXliff2.main2(new String[] { input.getPath() }));
        assertFalse(new File(input.getPath() + ".txlf").exists());
        assertTrue(TestFiles.read(new File(input.getPath() + ".errors")).contains("is XLIFF 1.x; use XLIFF1 filter!"));
    }

    @Test
    public void mergeRefusesAnotherDatatypeOrAMissingSkeleton() throws Exception {
        String content = convert("<unit id=\"1\"><segment><source>One</source></segment></unit>");
        // Merge writes nothing when the TXLF names another datatype. After the datatype is
        // restored, it still writes nothing once the original input is gone.
        TestFiles.write(txlf, content.replace("x-xliff2", "x-po"));
        assertEquals(null, merge());
        TestFiles.write(txlf, content);
        input.delete();
        assertEquals(null, merge());
    }
}
