/*
 * Calls Xliff2FilterServiceImpl as the host does: detection, file info, import to a TXLF, export
 * back, and the paragraph reader and aligner. Each test starts from doc.xlf holding UNITS, whose
 * unit 2 is not translatable. importTranslated imports it to doc.txlf, disposes the returned
 * document, fills targets for One and Two by text, then opens the edited TXLF again. feed plays
 * the producer side of a NotificationBlockingQueue, so aligner tests can check that queue-fed
 * merging writes what a plain export writes.
 */
package org.brarimex.filters3.xliff2.osgi.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.xliff2.TestFiles;
import org.brarimex.filters3.xliff2.merge.Xliff2Merger;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.xliff.filters.XliffAligner;
import org.brarimex.foundation3.xliff.filters.XliffAlignerInitializeInfo;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The filter service as the host calls it.
 */
public class Xliff2FilterServiceImplTest {

    /**
     * Three units: plain text, one marked translate="no", and one with two segments where the
     * first holds a ph.
     */
    private static final String UNITS = "<unit id=\"1\"><segment><source>One</source></segment></unit>"
            + "<unit id=\"2\" translate=\"no\"><segment><source>Skip</source></segment></unit>"
            + "<unit id=\"3\"><segment><source>Two <ph id=\"1\"/></source></segment>"
            + "<segment><source>Three</source></segment></unit>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Xliff2FilterServiceImpl service = new Xliff2FilterServiceImpl();
    private File source;
    private File txlf;

    @Before
    public void writeSource() throws Exception {
        source = TestFiles.write(folder.newFile("doc.xlf"), TestFiles.xliff(UNITS));
        txlf = new File(folder.getRoot(), "doc.txlf");
    }

    private File file(String name, String content) throws Exception {
        return TestFiles.write(new File(folder.getRoot(), name), content);
    }

    /**
     * Puts the document's paragraphs on the queue, as the host's producer does, then marks it done.
     */
    private static void feed(NotificationBlockingQueue<XliffParagraph> queue, XliffDocument document) {
        for (XliffDocument.XliffParagraphIterator it = document.getParagraphIterator(); it.hasNext();) {
            queue.put(it.next());
        }
        queue.producerDone();
    }

    private XliffDocument importTranslated() throws Exception {
        // The returned document is disposed before TestFiles.translate rewrites the file, and the
        // edits are only seen through the new XliffDocument built afterwards.
        service.createXliffDocument(source, txlf, null, null, null, 0, null).dispose();
        TestFiles.translate(txlf, "One", "Un");
        TestFiles.translate(txlf, "Two", "Deux");
        return new XliffDocument(txlf);
    }

    @Test
    public void detectsXliff20ByContentAndNamesItByExtension() throws Exception {
        // Detection needs both XLIFF 2.0 content and a known extension. .xlf, an upper-case .XLIFF
        // reported as "xliff", and .xliff2 with its own pretty name are accepted. The same content
        // named .xml, an XLIFF 1.2 file and non-XML text all give null.
        ContentDetectorInfo<FilterService> info = service.supports(source, null);
        assertEquals("xlf", info.getExtension());
        assertEquals(Xliff2FilterServiceImpl.PRETTY_NAME_XLF2, info.getPrettyName());
        info = service.supports(file("doc.XLIFF", TestFiles.xliff(UNITS)), null);
        assertEquals("xliff", info.getExtension());
        assertEquals("XLIFF 2.0 (*.xliff2)", service.supports(file("doc.xliff2", TestFiles.xliff(UNITS)), null)
                .getPrettyName());
        assertNull(service.supports(file("doc.xml", TestFiles.xliff(UNITS)), null));
        assertNull(service.supports(file("old.xlf", "<xliff xmlns=\"urn:oasis:names:tc:xliff:document:1.2\"/>"), null));
        assertNull(service.supports(file("bad.xlf", "not xml"), null));
        assertEquals(Arrays.asList("xliff", "xlf", "xliff2"), service.getSupportedExtensions());
        assertEquals(service.getPrettyNames().size(), service.getPrettyNameExtensionPairs().size());
        assertEquals("x-xliff2", service.getDatatype());
        // getNewInstance must build a separate object, not return this.
        assertNotSame(service, service.getNewInstance());
    }

    @Test
    public void fileInfoGivesTheFilesLocales() throws Exception {
        FileInfo info = service.getFileInfo(source);
        // The locales come from the srcLang and trgLang that TestFiles.xliff writes.
        assertEquals(Locale.makeLocale("en"), info.getSourceLocale());
        assertEquals(Locale.makeLocale("fr"), info.getTargetLocale());
    }

    @Test
    public void fileInfoRefusesMissingAndUnsupportedFiles() throws Exception {
        // A missing file, a file with the wrong extension and an XLIFF 1.2 file must each throw
        // FilterServiceException. fail names the file that did not throw.
        for (File file : new File[] { new File(folder.getRoot(), "none.xlf"), file("doc.txt", TestFiles.xliff(UNITS)),
                file("old.xlf", "<xliff xmlns=\"urn:oasis:names:tc:xliff:document:1.2\"/>") }) {
            try {
                service.getFileInfo(file);
                fail(file.getName());
            } catch (FilterServiceException expected) {
            }
        }
    }

    @Test
    public void importWritesTheTxlf() throws Exception {
        // Paragraph ids are the unit ids, and unit 2 is listed even though it is marked
        // translate="no". The document reports that it uses hidden segments.
        XliffDocument document = service.createXliffDocument(source, txlf, Locale.makeLocale("en"),
                Locale.makeLocale("fr"), null, 0, null);
        List<String> ids = new ArrayList<String>();
        for (XliffDocument.XliffParagraphIterator it = document.getParagraphIterator(); it.hasNext();) {
            ids.add(it.next().getId());
        }
        assertEquals(Arrays.asList("1", "2", "3"), ids);
        assertEquals("x-xliff2", document.getDatatype());
        assertTrue(document.useHiddenSegments());
    }

    @Test
    public void importRefusesAProjectLocaleThatDiffers() throws Exception {
        try {
            // The file's trgLang is fr, so asking for de as the target locale throws and names the
            // project locale.
            service.createXliffDocument(source, txlf, Locale.makeLocale("en"), Locale.makeLocale("de"), null, 0, null);
            fail();
        } catch (FilterServiceException expected) {
            assertTrue(expected.getMessage().contains("doesn't match project locale de"));
        }
    }

    @Test
    public void exportWritesTheTranslation() throws Exception {
        File target = new File(folder.getRoot(), "out.xlf");
        service.align(source, importTranslated(), target, null, null);
        String merged = TestFiles.read(target);
        // A segment left without a target gets one copied from its source, as "Three" shows. The
        // ph in segment Two comes back with an end tag.
        assertTrue(merged.contains("<source>One</source><target>Un</target>"));
        assertTrue(merged.contains("<target>Deux <ph id=\"1\"></ph></target>"));
        assertTrue(merged.contains("<source>Three</source><target>Three</target>"));
    }

    @Test
    public void exportRefusesBadArguments() throws Exception {
        XliffDocument document = importTranslated();
        File target = new File(folder.getRoot(), "out.xlf");
        // Each row passes one null argument, the document or the target file, and each must throw
        // FilterServiceException.
        for (Object[] call : new Object[][] { { null, target }, { document, null } }) {
            try {
                service.align(source, (XliffDocument) call[0], (File) call[1], null, null);
                fail();
            } catch (FilterServiceException expected) {
            }
        }
        // Turning every prop valued true into false makes export throw IllegalArgumentException
        // about hidden segments, rather than FilterServiceException.
        TestFiles.write(txlf, TestFiles.read(txlf).replace(">true</prop>", ">false</prop>"));
        try {
            service.align(source, new XliffDocument(txlf), target, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("hidden segments"));
        }
    }

    @Test
    public void readerGivesEachParagraphWithItsNeighbours() throws Exception {
        XliffParagraphReader reader = service.getXliffParagraphReader();
        final List<String> seen = new ArrayList<String>();
        reader.initializeReader(source, null, null);
        // The callback gets the previous, current and next paragraph, with null at either end
        // shown as "-". Paragraphs 1, 2, 3 therefore give "-12", "123" and "23-".
        reader.startReader((previous, current, next) -> seen.add(
                (previous == null ? "-" : previous.getId()) + current.getId() + (next == null ? "-" : next.getId())));
        reader.closeReader();
        assertEquals(Arrays.asList("-12", "123", "23-"), seen);
        // Reading leaves no TXLF beside the source.
        assertFalse(new File(source.getPath() + ".txlf").exists());
    }

    @Test
    public void queueFedAlignerWritesWhatExportWrites() throws Exception {
        TestFiles.write(source, TestFiles.xliff(UNITS
                + "<unit id=\"4\"><segment><source>Four</source><target xml:lang=\"de\">Vier</target></segment></unit>"));
        final XliffDocument document = importTranslated();
        File exported = new File(folder.getRoot(), "export.xlf");
        // Exporting a fresh XliffDocument of the same TXLF gives the reference output for the
        // aligner.
        service.align(source, new XliffDocument(txlf), exported, null, null);
        final NotificationBlockingQueue<XliffParagraph> queue = new NotificationBlockingQueue<XliffParagraph>();
        XliffAligner aligner = service.getXliffAligner();
        aligner.initializeAligner(new XliffAlignerInitializeInfo(source, null, document.getSourceLocale(),
                document.getTargetLocale()), queue);
        // The producer thread fills the queue while align consumes it on the test thread. join
        // makes sure the producer has finished before the result is written.
        Thread producer = new Thread(() -> feed(queue, document));
        producer.start();
        aligner.align();
        producer.join();
        File written = new File(folder.getRoot(), "written.xlf");
        aligner.writeAlignedDocument(written);
        // The queue-fed output must match the export exactly, character for character.
        assertEquals(TestFiles.read(exported), TestFiles.read(written));
        assertTrue(TestFiles.read(written).contains("<target xml:lang=\"fr\">Vier</target>"));
    }

    @Test
    public void oneMergerAlignsFromTheQueueThenFromTheDocument() throws Exception {
        XliffDocument document = importTranslated();
        NotificationBlockingQueue<XliffParagraph> queue = new NotificationBlockingQueue<XliffParagraph>();
        // feed runs on the test thread here, so the queue already holds every paragraph and the
        // done mark when align starts.
        feed(queue, document);
        Xliff2Merger merger = new Xliff2Merger();
        String queued = merger.align(source.getPath(), queue, null).asXML();
        // The same merger is used a second time, from the document rather than the queue. Equal
        // XML shows that nothing left over from the first call changes the second.
        assertEquals(queued, merger.align(source.getPath(), new XliffDocument(txlf)).asXML());
    }
}
