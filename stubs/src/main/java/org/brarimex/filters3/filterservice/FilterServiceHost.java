// Host example: a stand-in for the translation program that loads filter services. It runs the
// XLIFF 2.0 filter service from the command line, as that program would.
package org.brarimex.filters3.filterservice;

import java.io.File;

import org.brarimex.filters3.xliff2.osgi.services.impl.Xliff2FilterServiceImpl;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.xliff.filters.XliffAligner;
import org.brarimex.foundation3.xliff.filters.XliffAlignerInitializeInfo;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReaderCallback;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public class FilterServiceHost {

    private static final String USAGE = "Usage: FilterServiceHost import SOURCE TXLF [SRC [TRG]]"
            + " | export SOURCE TXLF TARGET | read SOURCE [SRC] | write SOURCE TXLF TARGET";

    public static void main(String[] argv) throws Exception {
        Xliff2FilterServiceImpl service = new Xliff2FilterServiceImpl();
        String command = argv.length > 1 ? argv[0] : "";
        try {
            if (command.equals("import") && argv.length >= 3) {
                importFile(service, new File(argv[1]), new File(argv[2]), locale(argv, 3), locale(argv, 4));
            } else if (command.equals("export") && argv.length == 4) {
                service.align(new File(argv[1]), new XliffDocument(new File(argv[2])), new File(argv[3]), null, null);
            } else if (command.equals("read")) {
                read(service.getXliffParagraphReader(), new File(argv[1]), locale(argv, 2));
            } else if (command.equals("write") && argv.length == 4) {
                write(service.getXliffAligner(), new File(argv[1]), new XliffDocument(new File(argv[2])),
                        new File(argv[3]));
            } else {
                System.err.println(USAGE);
                System.exit(1);
            }
        } catch (FilterServiceException ex) {
            System.err.println("Filter service failed: " + ex.getMessage());
            System.exit(1);
        }
    }

    private static Locale locale(String[] argv, int index) throws Exception {
        return argv.length > index ? Locale.makeLocale(argv[index]) : null;
    }

    private static void importFile(FilterService service, File source, File txlf, Locale sourceLocale,
            Locale targetLocale) throws Exception {
        ContentDetectorInfo<FilterService> info = service.supports(source, null);
        if (info == null) {
            System.out.println(source + ": not supported");
            System.exit(1);
        }
        System.out.println(source + ": " + info.getPrettyName() + ", extension " + info.getExtension());
        FileInfo fileInfo = service.getFileInfo(source);
        System.out.println("locales: " + fileInfo.getSourceLocale() + " -> " + fileInfo.getTargetLocale());
        service.createXliffDocument(source, txlf, sourceLocale, targetLocale, null, 0, null).dispose();
        System.out.println("wrote " + txlf);
    }

    private static void read(XliffParagraphReader reader, File source, Locale sourceLocale) {
        reader.initializeReader(source, null, sourceLocale);
        reader.startReader(new XliffParagraphReaderCallback() {
            public void handleXliffParagraph(XliffParagraph previous, XliffParagraph current, XliffParagraph next) {
                System.out.println(id(previous) + " < " + current.getId() + " > " + id(next) + ": "
                        + text(current));
            }
        });
        reader.closeReader();
    }

    private static String id(XliffParagraph paragraph) {
        return paragraph == null ? "-" : paragraph.getId();
    }

    private static String text(XliffParagraph paragraph) {
        StringBuilder text = new StringBuilder();
        AbstractXliffContent.TextHolderIterator it = paragraph.getTranslatedParagraphContent().getTextHolderIterator();
        while (it.hasNext()) {
            TextHolder holder = it.next();
            text.append(holder.getText());
        }
        return text.toString();
    }

    /**
     * Feeds the TXLF's paragraphs from a producer thread through the queue to the aligner.
     */
    private static void write(XliffAligner aligner, File source, final XliffDocument txlf, File target)
            throws InterruptedException {
        final NotificationBlockingQueue<XliffParagraph> queue = new NotificationBlockingQueue<XliffParagraph>();
        aligner.initializeAligner(
                new XliffAlignerInitializeInfo(source, null, txlf.getSourceLocale(), txlf.getTargetLocale()), queue);
        Thread producer = new Thread() {
            public void run() {
                for (XliffDocument.XliffParagraphIterator it = txlf.getParagraphIterator(); it.hasNext();) {
                    queue.put(it.next());
                }
                queue.producerDone();
            }
        };
        producer.start();
        aligner.align();
        producer.join();
        aligner.writeAlignedDocument(target);
        txlf.dispose();
    }
}
