/*
 * Converts XLIFF 2.0 documents into TXLF documents built with DefaultXliffBuilder. The batch
 * method `convert` takes a list of paths, writes each result next to its input, and appends any
 * failure's stack trace to a sibling errors file. `convertDocument` parses the XML, checks the
 * root name, namespace and locales, configures the builder, then visits every unit element. For
 * each extractable segment it turns the source and optional target into text plus typed
 * placeables, numbered by shared counters and recorded in per-segment tag maps, and adds the
 * result as a one-segment paragraph with notes and an optional maximum length. Instance fields
 * such as originalDataMap, maxLen, isSourceConvert, fileElement and now carry state between these
 * steps, so one conversion on an instance depends on fields set earlier in the same call.
 */
package org.brarimex.filters3.xliff2.filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.brarimex.filters3.xliff2.utils.FilterUtils;
import org.brarimex.filters3.xliff2.utils.HtmlTags;
import org.brarimex.filters3.xliff2.utils.Xliff2FilterConfigurationConverter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.placeables.DefaultPlaceableTypes;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TranslatedContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.DefaultXliffBuilder;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableContentBuilder;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xml.XmlParser;

/**
 * Converts XLIFF 2.0 files to TXLF documents using DefaultXliffBuilder.
 */
public class Xliff2Converter
{
    /**
     * Datatype label handed to every DefaultXliffBuilder this class creates, and returned by
     * getDatatype.
     */
    private static final String DATATYPE = "xliff2";

    // xliff namespaces
    public static final String NS_XLIFF10 = "urn:oasis:names:tc:xliff:document:1.0";
    /**
     * The three 1.x namespaces are recognised only to produce a clearer rejection message; a file
     * in any of them is still refused.
     */
    public static final String NS_XLIFF11 = "urn:oasis:names:tc:xliff:document:1.1";
    public static final String NS_XLIFF12 = "urn:oasis:names:tc:xliff:document:1.2";
    /**
     * The only root namespace URI validateXliff2Namespace accepts.
     */
    public static final String NS_XLIFF20 = "urn:oasis:names:tc:xliff:document:2.0";

    private static final String CP = "cp";
    /**
     * ph and pc are the two XLIFF element names the content walkers dispatch on before trying the
     * HTML tag sets.
     */
    private static final String PH = "ph";
    private static final String PC = "pc";
    private static final String SC = "sc";
    private static final String EC = "ec";
    private static final String SM = "sm";
    private static final String EM = "em";
    private static final String MRK = "mrk";
    /**
     * Used as a placeholder's equivalent text, as the separator in generated open tags, and as the
     * cut point when extracting a tag name.
     */
    private static final String SPACE = " ";
    private static final String TYPE = "type";
    private static final String ID = "id";
    private static final String ISOLATED = "isolated";
    private static final String DATAREF = "dataRef";
    /**
     * A pc element carrying both this attribute and DATAREFEND is handled by handleDataPcElement
     * instead of being treated as a pair.
     */
    private static final String DATAREFSTART = "dataRefStart";
    private static final String DATAREFEND = "dataRefEnd";
    /**
     * Read by updateParaMaxLen from paired elements; its integer value becomes the paragraph's
     * maximum length.
     */
    private static final String SIZE_RESTRICTION = "sizeRestriction";

    /**
     * Receives progress and error messages through speak; when it is null, messages are dropped.
     */
    private ProcessStatusListener listener;
    /**
     * Passed to the builder so that the filter settings are recorded in the TXLF output.
     */
    private Configuration configuration;
    /**
     * When set, the file's srcLang must resolve to an equal Locale or the conversion fails; null
     * disables the check.
     */
    private Locale projectSrcLocale;
    private Locale projectTrgLocale;

    /**
     * The first file child of the root. Its notes are attached to every segment of the document.
     */
    private Element fileElement;

    /**
     * Forwarded to setParagraphsPerPage; it stays 0 unless a caller sets it.
     */
    private int paraPerPage = 0;

    private boolean verbose;

    /**
     * Set once per convertDocument call, and used as the date of every note added in that
     * conversion.
     */
    private Date now;

    /**
     * Maps a data element's id to its text. It is reset per document, not per unit, so ids from
     * earlier units stay visible, and a later data element with the same id replaces the earlier
     * value.
     */
    private Map<String, String> originalDataMap;

    /**
     * When true, the source tag maps are printed to standard error after each non-empty source
     * walk.
     */
    private boolean debug = false;

    /**
     * Tells handlePairElement which walker to recurse into, so that nested pairs inside a target
     * are not walked as source.
     */
    private boolean isSourceConvert = false;

    /**
     * A value of -1 means no length restriction. updateParaMaxLen sets it, and convertTransUnits
     * resets it only after a whole unit, so a value found in one segment also applies to later
     * segments of the same unit.
     */
    private int maxLen = -1;

    /**
     * When true, convert skips an input whose .txlf exists and whose .errors file does not.
     */
    private boolean ignoreSuccessfulConversion = false;

    private static final Logger LOGGER = Logger.getLogger(Xliff2Converter.class.getName());

    /**
     * Exposes the same datatype label the builder receives, so callers can match documents to this
     * converter.
     */
    public static final String getDatatype()
    {
        return DATATYPE;
    }

    /**
     * No setup happens here; listener, configuration, locales and flags come from setters and must
     * be set before converting to take effect.
     */
    public Xliff2Converter()
    {
    }

    // converts each given file to a .txlf file next to it
    public void convert(List<String> fileNames)
    {
        // Each file is handled on its own, and a failure is caught per file so the rest of the
        // list is still converted.
        for (String fileName : fileNames)
        {

            // test if we have been given a good file
            if (!new File(fileName).exists())
            {
                // A missing input is reported and skipped; no output or errors file is touched for
                // it.
                speak("File "
                        + fileName
                        + " does not exist, skipping.");
                continue;
            }

            // Output names append to the full input name, for example "a.xlf" gives "a.xlf.txlf"
            // and "a.xlf.errors".
            String txlfFileName = fileName
                    + ".txlf";
            String errorsFile = fileName
                    + ".errors";

            // A .txlf without an .errors file counts as an earlier successful run, so that input
            // is left alone when the flag is set.
            if (ignoreSuccessfulConversion
                    && new File(txlfFileName).exists()
                    && !new File(errorsFile).exists())
            {
                // We already successfully converted the xlf file...
                continue;
            }

            // delete previous files
            new File(txlfFileName).delete();
            // logerror appends to the errors file, so deleting it first keeps messages from an
            // earlier run from piling up and from triggering the length check below.
            new File(errorsFile).delete();

            // convert the document if exist
            if (verbose)
            {
                // Progress is announced only in verbose mode; errors are reported regardless.
                speak("Converting "
                        + fileName);
            }

            // Any Throwable, including the validation RuntimeExceptions thrown by convertDocument,
            // is logged to the errors file instead of stopping the batch.
            try
            {
                DefaultXliffBuilder builder = convertDocument(fileName);
                if (builder == null)
                {
                    continue;
                }
                // Saves to the same path as txlfFileName.
                builder.save(new File(fileName
                        + ".txlf"));
            }
            catch (Throwable ex)
            {
                // The full stack trace goes to the file; the user only sees the summary messages
                // below.
                logerror(ex,
                         errorsFile);
            }

            // check errors
            if (new File(errorsFile).length() > 0)
            {
                // length() of a file that does not exist is 0, so a clean run prints nothing here.
                speak("Errors encountered during conversion of "
                        + fileName
                        + ".");
                speak("Check "
                        + errorsFile
                        + ".");
            }
        }
        // Printed once after the whole list, whether or not any file failed.
        speak("Done.");
    }

    public void convertDocument(File sourceFile, File targetFile)
    {
        // Delegates with the absolute path and saves to the given target. Exceptions propagate to
        // the caller here, unlike in the batch method.
        DefaultXliffBuilder builder = convertDocument(sourceFile.getAbsolutePath());
        builder.save(targetFile);
    }

    /**
     * Steps run in a fixed order: parse, root name, namespace, locales, builder setup, units. The
     * first failed check throws a RuntimeException, and the returned builder is filled but not
     * saved.
     */
    public DefaultXliffBuilder convertDocument(String fileName)
    {

        String displayFilename = new File(fileName).getName();
        Document xliff;

        // parse the XML file - if we can't, fail with a message naming the file
        try
        {
            // Any parse failure, not only XML syntax errors, is turned into a message that names
            // the file.
            xliff = XmlParser.parseXmlFile(fileName);
        }
        catch (Throwable ex)
        {
            String message = "file `"
                    + displayFilename
                    + "' is invalid: "
                    + ex.getMessage();
            // The new exception's message combines the display name with the parser's message.
            throw new RuntimeException(message);
        }
        // The root element drives all later checks and the unit search.
        Element root = xliff.getRootElement();

        // The root name is checked before the namespace, so a non-xliff root gets the root-name
        // message even when its namespace is also wrong.
        validateXliffRootElement(root,
                                 displayFilename);

        validateXliff2Namespace(root,
                                displayFilename);

        // documentation states that the import date is the date we did the
        // import.. I guess...
        now = new Date();

        // verify source/target language locales
        // we may want to verify that target locale is correct
        String sourceLocale = root.attributeValue("srcLang");
        // trgLang is optional in the file; srcLang is always passed to makeLocale.
        String targetLocale = root.attributeValue("trgLang");
        // An unparseable srcLang stops the conversion through makeLocale's RuntimeException.
        Locale srcLocale = makeLocale(sourceLocale,
                                      "source",
                                      displayFilename);

        // this is the locale of the translation, if present
        Locale trgLocale = null;
        // Without trgLang only the source locale is compared with the project, and the builder
        // gets no target locale.
        if (targetLocale != null)
        {
            // try to create our own Locale from the XLIFF target locale
            trgLocale = makeLocale(targetLocale,
                                   "target",
                                   displayFilename);

            // Make sure the locales match
            validateLocales(srcLocale,
                            trgLocale);
        }
        else
        {
            // Same source check that validateLocales runs first when a target is present.
            validateSourceLocale(srcLocale);
        }

        // create TXLF document
        DefaultXliffBuilder result = new DefaultXliffBuilder(srcLocale, fileName, DATATYPE);
        // Must run before any paragraph is added, because it sets paging, edit permissions and
        // target locale on the builder.
        configureXliffBuilder(result,
                              trgLocale);

        // A fresh map per document keeps data ids from a previously converted file out of this
        // one.
        originalDataMap = new HashMap<String, String>();

        // All paragraphs are added here, and any failure inside is rethrown as a RuntimeException.
        convertTransUnits(result,
                          root,
                          displayFilename);

        // The caller decides where to save; convert and the two-file overload both call save.
        return result;
    }

    /**
     * Rejects any root whose namespace URI is not the 2.0 one, with a specific message for the 1.x
     * versions.
     */
    private void validateXliff2Namespace(Element root,
                                         String displayFilename)
    {
        // check the xliff file version
        Namespace xliffNamespace = root.getNamespace();
        // A root with no namespace yields null, which matches none of the constants and gets the
        // "wrong namespace" message.
        String nsURI = (xliffNamespace != null) ? xliffNamespace.getText() : null;
        if (!NS_XLIFF20.equals(nsURI))
        {
            String message;
            // The three 1.x URIs share one message that points to the XLIFF1 filter.
            if (NS_XLIFF10.equals(nsURI) || NS_XLIFF11.equals(nsURI) || NS_XLIFF12.equals(nsURI))
            {
                message = "File `"
                        + displayFilename
                        + "' is XLIFF 1.x; "
                        + "use XLIFF1 filter!";
            }
            else
            {
                message = "File `"
                        + displayFilename
                        + "' is not XLIFF 2.0 (wrong namespace).";
            }
            // Thrown for both cases, so a file is converted only when its namespace equals
            // NS_XLIFF20.
            throw new RuntimeException(message);
        }
    }

    /**
     * Compares the root's local name with "xliff"; any other name stops the conversion.
     */
    private void validateXliffRootElement(Element root,
                                          String displayFilename)
    {
        // check that this is an XLIFF file
        if (!root.getName().equals("xliff"))
        {
            String message = "File `"
                    + displayFilename
                    + "' is not XLIFF, "
                    + "root element is "
                    + root.getName();
            // The message includes the actual root name to help diagnose the wrong file type.
            throw new RuntimeException(message);
        }
    }

    /**
     * localeType only labels the message, for example "source" or "target". A LocaleException
     * becomes a RuntimeException, which stops this document's conversion.
     */
    private Locale makeLocale(String localeName,
                              String localeType,
                              String displayFilename)
    {
        try
        {
            // Parsing is left to the foundation Locale class; this method adds only the
            // file-specific message.
            return Locale.makeLocale(localeName);
        }
        catch (LocaleException ex)
        {
            String message = "File `"
                    + displayFilename
                    + "' has invalid "
                    + localeType
                    + " locale `"
                    + localeName
                    + "', ignoring.";
            // Thrown from convertDocument, so in batch mode it ends up in the file's .errors file.
            throw new RuntimeException(message);
        }
    }

    /**
     * Checks the source first, then the target. A null projectTrgLocale accepts any target.
     */
    private void validateLocales(Locale srcLocale,
                                 Locale trgLocale)
    {
        // Make sure the locales match
        validateSourceLocale(srcLocale);
        // Comparison uses Locale.equals on the parsed locales, not on the raw attribute strings.
        if (projectTrgLocale != null && !projectTrgLocale.equals(trgLocale))
        {
            throw new RuntimeException("XLIFF target locale "
                    + trgLocale
                    + " doesn't match project locale "
                    + projectTrgLocale);
        }
    }

    /**
     * Called on both paths of convertDocument, so the source locale is always compared when a
     * project source locale is set.
     */
    private void validateSourceLocale(Locale srcLocale)
    {
        if (projectSrcLocale != null && !projectSrcLocale.equals(srcLocale))
        {
            // The message shows both locales so the mismatch can be seen without opening the file.
            throw new RuntimeException("XLIFF source locale "
                    + srcLocale
                    + " doesn't match project locale "
                    + projectSrcLocale);
        }
    }

    /**
     * Sets paging, disables formatting, merging and source editing, sets the target locale when
     * known, and records the filter configuration.
     */
    private void configureXliffBuilder(DefaultXliffBuilder result,
                                       Locale trgLocale)
    {
        // Uses the getter, so the value set through setParaPerPage is the one applied.
        result.setParagraphsPerPage(getParaPerPage());
        // never any formatting (it's all embedded), merge text, etc.
        result.setCanAddFormatting(false);
        // Paragraphs map one to one onto XLIFF segments, and handleNotes and the target update
        // rely on each paragraph keeping a single segment.
        result.setCanMerge(false);
        result.setCanEditSource(false);
        // set the target locale if possible
        if (trgLocale != null)
        {
            // Left unset when the file has no trgLang; the builder then holds only the source
            // locale.
            result.setTargetLocale(trgLocale);
        }
        // tell converter to add the interesting filter configuration items to the TXLF file
        result.addFiltersConfiguration(configuration,
                                       new Xliff2FilterConfigurationConverter());
    }

    /**
     * Visits every unit, converts it, and wraps any failure with the file name after reporting it.
     */
    @SuppressWarnings("unchecked")
    private void convertTransUnits(DefaultXliffBuilder result,
                                   Element root,
                                   String displayFilename)
    {
        // process the trans-units
        try
        {
            // Must run before the loop because handleNotes reads fileElement for every segment.
            setFileElement(root);
            // Matching by local-name() finds unit elements at any depth, inside groups too,
            // whatever their namespace prefix, and returns them in document order.
            List<Element> transUnits = root.selectNodes("//*[local-name()='unit']");
            // Units are converted in document order, so paragraphs appear in the TXLF in that
            // order.
            for (Element transUnit : transUnits)
            {

                // Each extractable segment of the unit becomes its own paragraph.
                convertTransUnit(result,
                                 transUnit);
                // Resets the size restriction so that a value from this unit does not apply to the
                // next unit's paragraphs.
                maxLen = -1;
            }
        }
        catch (Throwable ex)
        {
            // The message reaches the listener, and the stack trace is printed only in verbose
            // mode.
            String message = "Error: "
                    + displayFilename
                    + ": "
                    + ex.getMessage();
            speak(message);
            if (verbose)
            {
                ex.printStackTrace();
            }
            // Rethrown wrapped, so convert's catch writes the full trace to the errors file.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds each data child's id and text to originalDataMap. A unit without originalData adds
     * nothing.
     */
    private void handleOriginalData(Element originalData)
    {
        if (originalData == null)
        {
            return;
        }
        // content() includes whitespace text between data elements; the type check below skips it.
        List<Node> datas = originalData.content();
        for (Node data : datas)
        {
            // Only element children are stored. For example, a data element with id "d1" whose
            // text is "<br/>" stores "d1" -> "<br/>".
            if (data.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) data;
                // The key is taken as given; a data element without an id is stored under a null
                // key.
                String key = element.attributeValue(ID);
                String value = element.getText();
                // Creates the map on demand for the case where no document-level map has been set.
                if (originalDataMap == null)
                {
                    originalDataMap = new HashMap<String, String>();
                }
                originalDataMap.put(key,
                                    value);
            }
        }
    }

    /**
     * Converts one unit: loads its originalData, then builds a paragraph for each extractable
     * segment, with source, optional target, notes and maximum length.
     */
    private void convertTransUnit(DefaultXliffBuilder builder,
                                  Element transUnit)
    {
        // A unit that FilterUtils.canExtractTransUnit rejects produces no paragraphs and leaves
        // originalDataMap unchanged.
        if (!FilterUtils.canExtractTransUnit(transUnit))
        {
            return;
        }
        // originalData is read before the segments, because ph and data pc handlers look up their
        // dataRef values in the map.
        Element originalData = transUnit.element("originalData");
        handleOriginalData(originalData);
        // Only direct segment children are taken; ignorable and other siblings are not converted.
        List<Element> segments = transUnit.elements("segment");
        for (Element segment : segments)
        {
            // A segment rejected by FilterUtils.canExtractSegment adds no paragraph, and later
            // segments are still processed.
            if (!FilterUtils.canExtractSegment(segment))
            {
                continue;
            }
            Element source = segment.element("source");
            // The target is optional; a null or empty target leaves the paragraph with source
            // only.
            Element target = segment.element("target");

            // tagMap maps keys such as "ph2", "pc3", "1-open" or "1-close" to numeric placeable
            // ids; both maps are new for each segment.
            Map<String, Integer> tagMap = new HashMap<String, Integer>();
            Map<String, Integer> tagRefMap = new HashMap<String, Integer>();

            // prepare the builder
            XliffTranslatableContentBuilder contentBuilder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);

            // Set before the walk so that nested pairs recurse into the source walker. Both
            // counters start at 1; for example, <pc id="1">Hi</pc><ph id="2"/> gives the open tag
            // id 1 and ref 1, the close tag id 2 and ref 1, and the ph id 3.
            isSourceConvert = true;
            // iterate through contents of source element, adding placeables
            convertSourceSegmentContent(contentBuilder,
                                        source,
                                        tagMap,
                                        tagRefMap,
                                        new MutableInt(1),
                                        new MutableInt(1));

            // Holds the single source/target pair handed to addParagraph.
            List<TranslatedContent> translatedContents = new ArrayList<TranslatedContent>();

            // collect the source content
            TranslatableContentBuilder.TranslatableContent sourceTranslatedContent = contentBuilder.getTranslatableContent();
            TranslatableContentBuilder.TranslatableContent targetTranslatedContent = null;

            // is this segment translated?
            // may want to check if target matches source
            if (target != null && target.hasContent())
            {
                // prepare the content builder for proper id numbering
                contentBuilder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);

                // The target's reference counter starts at the size of tagRefMap plus 1, for
                // example 1 for an empty map, while its id counter restarts at 1, so the same tag
                // layout gets the same ids as the source.
                MutableInt maxRefId = new MutableInt(tagRefMap.size()
                        + 1);

                // Switches nested pair recursion to the target walker for this segment's target.
                isSourceConvert = false;
                // iterate through contents of target element, adding placeables
                convertTargetSegmentContent(contentBuilder,
                                            target,
                                            tagMap,
                                            tagRefMap,
                                            new MutableInt(1),
                                            maxRefId);
            }

            // The pair carries only the source; the target, when present, is applied to the
            // paragraph's segment further down.
            translatedContents.add(new TranslatedContentImpl(sourceTranslatedContent, targetTranslatedContent));

            // now add the source content in a new paragraph
            XliffParagraph para = builder.addParagraph(translatedContents);
            // update the segmentation (create a segment now for the full source)
            para.updateSegmentation(new TranslatableContentBuilder.TranslatableContent[] { sourceTranslatedContent });

            // now if the target was added, update the target.
            if (target != null && target.hasContent())
            {
                // get the first (and only) sentence in the paragraph in order to update its target
                Iterator<XliffSegment> segIterator = para.getSegmentsIterator();
                // The paragraph was just segmented with one content, so the iterator's first
                // element is its only segment.
                XliffSegment firstSeg = segIterator.next();

                // add the target content to the segment
                firstSeg.updateTarget(contentBuilder.getTranslatableContent());
                // Applies the new target to the segment before notes are added.
                firstSeg.update();
            }
            // Notes are attached after the target so that they go on the final segment.
            handleNotes(transUnit,
                        para);
            // Only a value parsed from a sizeRestriction attribute changes the paragraph's maximum
            // length.
            if (maxLen != -1)
            {
                para.setMaxlen(maxLen);
            }
            // Final update after segmentation, target, notes and maximum length are all set.
            para.update();
        }
    }

    /**
     * Adds notes to the paragraph's first segment in a fixed order: file-level notes first, then
     * notes of an immediate group parent, then the unit's own notes.
     */
    private void handleNotes(Element transUnit,
                             XliffParagraph para)
    {
        // NOTE: assumes that the segmentation in the TXLF document never changes in this filter
        // this will add notes to the first (and only) segment in the paragraph,
        // but will need to be revisited if those assumptions change in TXLF from Xliff Filter
        Iterator<XliffSegment> segIterator = para.getSegmentsIterator();
        // Relies on the paragraph having at least one segment, which convertTransUnit ensures by
        // segmenting before this call.
        XliffSegment firstSeg = segIterator.next();
        // check the notes in the file tag
        addNotesToParagraph(fileElement,
                            firstSeg);
        // see if there are notes in the group parent node
        Element group = transUnit.getParent();
        // Only the immediate parent is checked, so notes on outer groups of nested groups are not
        // copied. A unit placed directly under file has file as its parent and skips this branch.
        if (group.getName().equals("group"))
        {
            addNotesToParagraph(group,
                                firstSeg);
        }
        // check for the notes sub nodes
        addNotesToParagraph(transUnit,
                            firstSeg);
    }

    /**
     * Stores only the first file child, so with several file elements every segment receives the
     * first file's notes.
     */
    private void setFileElement(Element root)
    {
        fileElement = root.element("file");
    }

    /**
     * Reads the notes child of parent and adds each non-empty note as a translation note dated
     * with now.
     */
    private void addNotesToParagraph(Element parent,
                                     XliffSegment seg)
    {
        // A parent without a notes child, such as a unit with no notes, adds nothing.
        Element notesElement = parent.element("notes");
        if (notesElement != null)
        {
            List<Element> notes = notesElement.elements("note");
            for (Element note : notes)
            {
                // getText returns the note's text content.
                String noteText = note.getText();

                // ignore empty notes
                if (StringUtils.isEmpty(noteText))
                {
                    // Only zero-length text is skipped; whitespace-only notes are still added.
                    continue;
                }

                // there are the _user_ notes; see if there is an author
                String from = StringUtils.defaultIfBlank(note.attributeValue("from"), "unknown");
                // Every note gets the same TRANSLATION type and the conversion time, whatever the
                // note's category.
                seg.addSegmentNote(from,
                                   now,
                                   XliffSegmentNoteType.TRANSLATION,
                                   noteText);
            }
        }
    }

    /**
     * Walks the direct children of the source, or of a paired element when called recursively.
     * Text and CDATA become text; elements become placeables numbered by the shared counters.
     */
    @SuppressWarnings("unchecked")
    private void convertSourceSegmentContent(XliffTranslatableContentBuilder builder,
                                             Element source,
                                             Map<String, Integer> tagMap,
                                             Map<String, Integer> tagRefMap,
                                             MutableInt maxId,
                                             MutableInt maxRefId)
    {
        // iterate through the content of the source element
        List<Node> content = source.content();
        for (Node node : content)
        {
            // CDATA is treated like plain text, so its characters reach the segment unescaped.
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                // plain text
                if (StringUtils.isNotEmpty(node.getText()))
                {
                    builder.addText(node.getText());
                }
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // need to deal with tags within the source
                Element tag = (Element) node;
                // Seeds the placeable content with the element's full serialized XML, which ph,
                // other, empty pc and data pc placeables use; handlePairElement builds its own
                // content instead.
                XliffPlaceableContentBuilder tagBuilder = new XliffPlaceableContentBuilder();
                tagBuilder.addText(tag.asXML());
                TypedPlaceable placeable = null;
                boolean isolated = false;

                // getName is the local name, so a prefixed pc or ph still matches the checks
                // below.
                String name = tag.getName();

                // pc may be a standalone placeable or a pair whose content is walked, depending on
                // handlePcElement's checks.
                if (name.equals(PC))
                {
                    placeable = handlePcElement(builder,
                                                tagBuilder,
                                                tag,
                                                tagMap,
                                                tagRefMap,
                                                maxId,
                                                maxRefId,
                                                name);
                }
                else if (name.equals(PH))
                {
                    // ph always yields one standalone placeable.
                    placeable = handlePhElement(tagBuilder,
                                                tag,
                                                tagMap,
                                                maxId,
                                                name);
                }
                else if (HtmlTags.EXTERNAL_TAGS.contains(name) || HtmlTags.INTERNAL_TAGS.contains(name))
                {
                    // Passing true makes handlePairElement map types from the element name as HTML
                    // begin and end tags.
                    placeable = handlePairElement(builder,
                                                  tagBuilder,
                                                  tag,
                                                  tagMap,
                                                  tagRefMap,
                                                  maxId,
                                                  maxRefId,
                                                  name,
                                                  true);
                }
                else
                {
                    // Anything not matched above, such as mrk or sc, becomes one standalone
                    // placeable holding its whole XML, and its inner text is not walked.
                    placeable = handleOtherElement(tagBuilder,
                                                   tag,
                                                   tagMap,
                                                   maxId,
                                                   name);
                }
                // add the placeable, as isolated if flagged
                if (placeable == null)
                {
                    return;
                }
                if (isolated)
                {
                    builder.addIsolatedPlaceable(placeable);
                }
                else
                {
                    // For pairs this adds the close placeable; the open placeable and inner
                    // content were already added by handlePairElement.
                    builder.addPlaceable(placeable);
                }
            }
        }
        // debug dump of the source tag maps
        if (debug && tagMap.size() > 0)
        {
            // Printed only with debug on and when at least one id was recorded.
            System.err.println("-----------------------------");
            System.err.println("Source tagMap = "
                    + tagMap);
            System.err.println("Source tagRefMap = "
                    + tagRefMap);
        }
    }

    /**
     * Chooses among three handlings: an empty pc is standalone; a pc with both dataRefStart and
     * dataRefEnd is standalone; any other pc is walked as a pair typed from its type attribute.
     */
    private TypedPlaceable handlePcElement(XliffTranslatableContentBuilder builder,
                                           XliffPlaceableContentBuilder tagBuilder,
                                           Element tag,
                                           Map<String, Integer> tagMap,
                                           Map<String, Integer> tagRefMap,
                                           MutableInt maxId,
                                           MutableInt maxRefId,
                                           String name)
    {
        TypedPlaceable placeable;
        // dom4j counts whitespace text as content, so <pc id="1"> </pc> is handled as a pair, not
        // as empty.
        if (!tag.hasContent())
        {
            placeable = handleEmptyPcElement(tagBuilder,
                                             tag,
                                             tagMap,
                                             maxId,
                                             name);
        }
        else if (tag.attribute(DATAREFSTART) != null && tag.attribute(DATAREFEND) != null)
        {
            // Both data reference attributes are present at this point, which handleDataPcElement
            // relies on when reading their text.
            placeable = handleDataPcElement(tagBuilder,
                                            tag,
                                            tagMap,
                                            maxId,
                                            name);
        }
        else
        {
            //NOTE: the following is not intuitive, but process the pair element with required change.
            placeable = handlePairElement(builder,
                                          tagBuilder,
                                          tag,
                                          tagMap,
                                          tagRefMap,
                                          maxId,
                                          maxRefId,
                                          name,
                                          false);
        }
        return placeable;
    }

    /**
     * Adds the open placeable to builder itself, walks the inner content, and returns the close
     * placeable for the caller to add, so the builder receives open, inner and close in order. The
     * tagBuilder passed in is replaced.
     */
    private TypedPlaceable handlePairElement(XliffTranslatableContentBuilder builder,
                                             XliffPlaceableContentBuilder tagBuilder,
                                             Element tag,
                                             Map<String, Integer> tagMap,
                                             Map<String, Integer> tagRefMap,
                                             MutableInt maxId,
                                             MutableInt maxRefId,
                                             String name,
                                             boolean isHtml)
    {
        // open tag
        tagBuilder = new XliffPlaceableContentBuilder();
        // Uses the qualified name, so a prefix is kept in the generated open tag.
        tagBuilder.addText(generatePlaceableContent(tag.getQualifiedName(),
                                                    tag));
        TypedPlaceable openPlaceable;
        // pc pairs take their type from the type attribute, while HTML elements are typed from
        // their name as BPT.
        if (!isHtml)
        {
            openPlaceable = new TypedPlaceable(PlaceableClosingType.OPEN,
                                               tagBuilder.getPlaceableContent(),
                                               mapXliff2TagType(tag.attributeValue(TYPE)),
                                               String.valueOf(maxId.intValue()));
        }
        else
        {
            openPlaceable = new TypedPlaceable(PlaceableClosingType.OPEN,
                                               tagBuilder.getPlaceableContent(),
                                               mapHtmlTagType(PlaceableTagName.BPT,
                                                              name),
                                               String.valueOf(maxId.intValue()));
        }

        // Keys look like "1-open". An element without an id is not recorded, but the counter still
        // advances.
        String tagId = tag.attributeValue(ID);
        String key = tagId
                + "-open";
        if (StringUtils.isNotBlank(tagId))
        {
            tagMap.put(key,
                       maxId.intValue());
        }
        // Advanced before recursing so nested placeables get higher ids than this open tag.
        maxId.increment();

        // prevRefId is kept so the close tag gets the same reference id as this open tag, which
        // links the pair.
        int prevRefId = maxRefId.intValue();
        openPlaceable.setReferenceId(String.valueOf(prevRefId));
        builder.addPlaceable(openPlaceable);
        // Advanced before recursing so a nested pair gets its own reference id.
        maxRefId.increment();

        // process inner tags
        if (isSourceConvert)
        {
            // Recursion shares the same counters and maps, so numbering continues through nested
            // elements.
            convertSourceSegmentContent(builder,
                                        tag,
                                        tagMap,
                                        tagRefMap,
                                        maxId,
                                        maxRefId);
        }
        else
        {
            convertTargetSegmentContent(builder,
                                        tag,
                                        tagMap,
                                        tagRefMap,
                                        maxId,
                                        maxRefId);
        }

        tagBuilder = new XliffPlaceableContentBuilder();
        // The close text is built from the qualified name, for example "</pc>" or "</h:b>".
        tagBuilder.addText("</"
                + tag.getQualifiedName()
                + ">");
        TypedPlaceable placeable;

        // The same HTML/pc choice as for the open tag, using EPT for the HTML close.
        if (isHtml)
        {
            placeable = new TypedPlaceable(PlaceableClosingType.CLOSE,
                                           tagBuilder.getPlaceableContent(),
                                           mapHtmlTagType(PlaceableTagName.EPT,
                                                          name),
                                           String.valueOf(maxId.intValue()));
        }
        else
        {
            placeable = new TypedPlaceable(PlaceableClosingType.CLOSE,
                                           tagBuilder.getPlaceableContent(),
                                           mapXliff2TagType(tag.attributeValue(TYPE)),
                                           String.valueOf(maxId.intValue()));
        }

        tagId = tag.attributeValue(ID);
        key = tagId
                + "-close";
        if (StringUtils.isNotBlank(tagId))
        {
            tagMap.put(key,
                       maxId.intValue());
        }
        // The close tag takes the id after the last nested placeable. In the earlier example, a pc
        // with only text inside gets open id 1 and close id 2.
        maxId.increment();
        // Same reference id as the open placeable, which the builder uses to pair them.
        placeable.setReferenceId(String.valueOf(prevRefId));
        // Runs after the recursion, so when nested pairs also carry sizeRestriction the outer
        // element's value is applied last, and later siblings override earlier ones.
        updateParaMaxLen(tag);
        return placeable;
    }

    /**
     * Sets maxLen from the element's sizeRestriction; without the attribute maxLen is unchanged.
     */
    private void updateParaMaxLen(Element tag)
    {
        Attribute attribute = tag.attribute(SIZE_RESTRICTION);
        if (attribute == null)
        {
            return;
        }
        try
        {
            // For example "40" sets maxLen to 40. A non-numeric value such as "abc" leaves the
            // previous value in place.
            maxLen = Integer.parseInt(attribute.getValue());
        }
        catch (NumberFormatException e)
        {
            // non-numeric size restriction is ignored
        }
    }

    /**
     * An empty pc becomes a standalone placeable holding its own XML, typed from its type
     * attribute.
     */
    private TypedPlaceable handleEmptyPcElement(XliffPlaceableContentBuilder tagBuilder,
                                                Element tag,
                                                Map<String, Integer> tagMap,
                                                MutableInt maxId,
                                                String name)
    {
        TypedPlaceable placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE,
                                                      tagBuilder.getPlaceableContent(),
                                                      mapXliff2TagType(tag.attributeValue(TYPE)),
                                                      String.valueOf(maxId.intValue()));

        String tagId = tag.attributeValue(ID);

        if (StringUtils.isNotBlank(tagId))
        {
            // The key joins name and id, for example "pc3"; a blank id adds no entry.
            tagMap.put(name
                    + tagId,
                       maxId.intValue());
        }
        maxId.increment();
        return placeable;
    }

    /**
     * Builds a standalone placeable from the pc's serialized XML and records it as name plus id,
     * for example "pc4".
     */
    private TypedPlaceable handleDataPcElement(XliffPlaceableContentBuilder tagBuilder,
                                               Element tag,
                                               Map<String, Integer> tagMap,
                                               MutableInt maxId,
                                               String name)
    {
        TypedPlaceable placeable;
        // Both attributes were checked as present by handlePcElement, so attribute() is not null
        // here.
        String dataRefStartKey = tag.attribute(DATAREFSTART).getText();
        String dataRefEndKey = tag.attribute(DATAREFEND).getText();
        if (originalDataMap.containsKey(dataRefStartKey) && originalDataMap.containsKey(dataRefEndKey))
        {
            placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE,
                                           tagBuilder.getPlaceableContent(),
                                           mapXliff2TagType(tag.attributeValue(TYPE)),
                                           String.valueOf(maxId.intValue()));
        }
        else
        {
            placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE,
                                           tagBuilder.getPlaceableContent(),
                                           mapXliff2TagType(tag.attributeValue(TYPE)),
                                           String.valueOf(maxId.intValue()));
        }
        String tagId = tag.attributeValue(ID);
        if (StringUtils.isNotBlank(tagId))
        {
            tagMap.put(name
                    + tagId,
                       maxId.intValue());
        }
        maxId.increment();
        return placeable;
    }

    /**
     * ph becomes a standalone placeable. When its dataRef is found in originalDataMap, the
     * placeable gets a one-space equivalent text and a display text taken from the referenced
     * data.
     */
    private TypedPlaceable handlePhElement(XliffPlaceableContentBuilder tagBuilder,
                                           Element tag,
                                           Map<String, Integer> tagMap,
                                           MutableInt maxId,
                                           String name)
    {
        TypedPlaceable placeable;
        Attribute dataRef = tag.attribute(DATAREF);
        String tagId = tag.attributeValue(ID);

        // Starting from the empty string makes a ph without dataRef take the plain branch.
        String key = StringUtils.EMPTY;

        if (dataRef != null)
        {
            key = dataRef.getText();
        }

        // A dataRef that names no stored data element, for example one defined in a unit skipped
        // by the extract check, falls through to the plain placeable.
        if (!key.isEmpty() && originalDataMap.containsKey(key))
        {
            String value = originalDataMap.get(key);
            // Parses a tag name out of the stored text, for example markup referenced by the ph.
            String tagName = getTagNameFromTag(value);
            placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE,
                                           tagBuilder.getPlaceableContent(),
                                           mapXliff2TagType(tag.attributeValue(TYPE)),
                                           String.valueOf(maxId.intValue()));
            // Equivalent text is a single space for referenced placeholders.
            placeable.setEquivText(SPACE);
            // When no tag name can be parsed, the raw data text is shown.
            placeable.setDisplayText(StringUtils.defaultIfEmpty(tagName, value));
        }
        else
        {
            placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE,
                                           tagBuilder.getPlaceableContent(),
                                           mapXliff2TagType(tag.attributeValue(TYPE)),
                                           String.valueOf(maxId.intValue()));
        }
        if (StringUtils.isNotBlank(tagId))
        {
            // Recorded as name plus id, for example "ph2", regardless of which branch built the
            // placeable.
            tagMap.put(name
                    + tagId,
                       maxId.intValue());
        }
        maxId.increment();
        return placeable;
    }

    /**
     * Fallback for elements the walkers do not recognise: one standalone placeable with the
     * element's whole XML, typed from its type attribute.
     */
    private TypedPlaceable handleOtherElement(XliffPlaceableContentBuilder tagBuilder,
                                              Element tag,
                                              Map<String, Integer> tagMap,
                                              MutableInt maxId,
                                              String name)
    {
        TypedPlaceable placeable = new TypedPlaceable(PlaceableClosingType.STANDALONE,
                                                      tagBuilder.getPlaceableContent(),
                                                      mapXliff2TagType(tag.attributeValue(TYPE)),
                                                      String.valueOf(maxId.intValue()));
        String tagId = tag.attributeValue(ID);
        if (StringUtils.isNotBlank(tagId))
        {
            // For example a mrk with id "m1" is recorded under "mrkm1".
            tagMap.put(name
                    + tagId,
                       maxId.intValue());
        }
        maxId.increment();
        return placeable;
    }

    /**
     * Same dispatch as the source walker, applied to a target or to a paired element inside it.
     * Ids follow the counters passed in by convertTransUnit or by the enclosing pair.
     */
    @SuppressWarnings("unchecked")
    private void convertTargetSegmentContent(XliffTranslatableContentBuilder builder,
                                             Element target,
                                             Map<String, Integer> tagMap,
                                             Map<String, Integer> tagRefMap,
                                             MutableInt maxId,
                                             MutableInt maxRefId)
    {
        // iterate through the content of the matching target segment (may not find any)
        List<Node> content = target.content();
        for (Node node : content)
        {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                // plain text
                if (StringUtils.isNotEmpty(node.getText()))
                {
                    builder.addText(node.getText());
                }
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // need to deal with tags within the target
                Element tag = (Element) node;
                XliffPlaceableContentBuilder tagBuilder = new XliffPlaceableContentBuilder();
                tagBuilder.addText(tag.asXML());
                TypedPlaceable placeable = null;
                boolean isolated = false;

                String name = tag.getName();
                if (name.equals(PC))
                {
                    // pc in the target goes through the same three cases as in the source, and
                    // nested pairs recurse here because isSourceConvert is false.
                    placeable = handlePcElement(builder,
                                                tagBuilder,
                                                tag,
                                                tagMap,
                                                tagRefMap,
                                                maxId,
                                                maxRefId,
                                                name);
                }
                else if (name.equals(PH))
                {
                    placeable = handlePhElement(tagBuilder,
                                                tag,
                                                tagMap,
                                                maxId,
                                                name);
                }
                else if (HtmlTags.EXTERNAL_TAGS.contains(name) || HtmlTags.INTERNAL_TAGS.contains(name))
                {
                    // HTML pairs in the target use the same BPT/EPT typing as in the source.
                    placeable = handlePairElement(builder,
                                                  tagBuilder,
                                                  tag,
                                                  tagMap,
                                                  tagRefMap,
                                                  maxId,
                                                  maxRefId,
                                                  name,
                                                  true);
                }
                else
                {
                    placeable = handleOtherElement(tagBuilder,
                                                   tag,
                                                   tagMap,
                                                   maxId,
                                                   name);
                }
                // add the placeable, as isolated if flagged
                if (isolated)
                {
                    builder.addIsolatedPlaceable(placeable);
                }
                else
                {
                    // For pairs this adds the close placeable returned after the inner target
                    // content.
                    builder.addPlaceable(placeable);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void convertTargetSegmentText(XliffTranslatableContentBuilder builder,
                                          Element target)
    {
        // iterate through the content of the matching target segment (may not find any)
        List<Node> content = target.content();
        for (Node node : content)
        {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                // only non-blank text is added
                if (StringUtils.isNotBlank(node.getText()))
                {
                    builder.addText(node.getText());
                }
            }
        }
    }

    /**
     * Returns the tag name from the first HtmlTags.PATTERN_HTML match in line, or "" when nothing
     * matches.
     */
    private String getTagNameFromTag(String line)
    {
        String tagName = "";
        Matcher matcher = HtmlTags.PATTERN_HTML.matcher(line);
        // find(0) resets the matcher and searches from the start of the string.
        if (matcher.find(0))
        {
            // Group 3 is preferred, then group 2, then group 1. For groups 3 and 1, only the text
            // before the first space is kept, then trimmed.
            if (matcher.group(3) != null)
            {
                String matchText = matcher.group(3);
                if (StringUtils.contains(matchText,
                                         SPACE))
                {
                    tagName = StringUtils.substringBefore(matchText,
                                                          SPACE).trim();
                }
                else
                {
                    tagName = matchText.trim();
                }
            }
            else if (matcher.group(2) != null)
            {
                tagName = matcher.group(2).trim();
            }
            // first group is complete tag
            else if (StringUtils.contains(matcher.group(1),
                                          SPACE))
            {
                tagName = StringUtils.substringBefore(matcher.group(1),
                                                      SPACE).trim();
            }
            else
            {
                tagName = matcher.group(1).trim();
            }
        }
        return tagName;
    }

    /**
     * A null or empty type becomes "unknown" before normalising, so every placeable gets a type
     * holder.
     */
    private PlaceableTypeHolder mapXliff2TagType(String type)
    {
        if (StringUtils.isEmpty(type))
        {
            type = "unknown";
        }

        return PlaceableTypeHolder.createInstance(DefaultPlaceableTypes.normalizeType(type));
    }

    /**
     * Rebuilds an open tag from the element's attributes, for example pc with id "1" and type
     * "fmt" gives <pc id="1" type="fmt">.
     */
    @SuppressWarnings("unchecked")
    private String generatePlaceableContent(String tagName,
                                            Element tag)
    {
        StringBuffer sb = new StringBuffer();
        // The trailing space is removed at setLength below, so an element without attributes gives
        // "<pc>".
        sb.append("<").append(tagName).append(SPACE);
        List<Attribute> list = tag.attributes();
        for (Attribute attribute : list)
        {
            // Attribute names come from getName, so prefixes on attributes are not written.
            String key = attribute.getName();
            String value = attribute.getValue();
            sb.append(key).append("=\"").append(value).append("\" ");
        }
        // Drops the one trailing space left after the last attribute, or after the name when there
        // are none.
        sb.setLength(sb.length() - 1);
        sb.append(">");

        return sb.toString();
    }

    /**
     * Maps an HTML element name to a placeable type, then normalises it for the begin or end tag
     * kind given by tagName.
     */
    private PlaceableTypeHolder mapHtmlTagType(PlaceableTagName tagName,
                                               String type)
    {
        if (StringUtils.isEmpty(type))
        {
            type = "unknown";
        }
        // Lowercased with the root locale, so "STRONG" becomes "strong" and then "bold" whatever
        // the default locale.
        type = StringUtils.lowerCase(type,
                                     java.util.Locale.ROOT);
        switch (type)
        {
            case "a":
            {
                type = "link";
                break;
            }
            case "i":
            case "em":
            {
                type = "italic";
                break;
            }
            case "b":
            case "strong":
            {
                type = "bold";
                break;
            }
            case "br":
            {
                type = "lb";
                break;
            }
            case "u":
            {
                type = "underlined";
                break;
            }
            case "sub":
            {
                type = "x-sub";
                break;
            }
            case "sup":
            {
                type = "x-sup";
                break;
            }
            default:
            {
                // Names without a mapping above, such as "span", go through the generic normaliser
                // unchanged in form.
                type = DefaultPlaceableTypes.normalizeType(type);
                break;
            }
        }
        // The same HTML name can produce different types for BPT and EPT, depending on
        // normalizeTypeForTagType.
        return PlaceableTypeHolder.createInstance(DefaultPlaceableTypes.normalizeTypeForTagType(tagName,
                                                                                                type));
    }

    /**
     * Sends a message to the listener with both progress values 0. A listener that throws stops
     * the work with UserAbortException, which convert's catch then logs to the errors file.
     */
    private void speak(String message)
    {
        if (listener == null)
        {
            return;
        }
        try
        {
            listener.listen(0,
                            0,
                            message);
        }
        catch (Throwable ignore)
        {
            throw new UserAbortException();
        }
    }

    /**
     * Appends the full stack trace in UTF-8, so several failures for the same file accumulate in
     * one errors file.
     */
    private void logerror(Throwable exception,
                          String errorsFile)
    {
        String message = ExceptionUtils.getStackTrace(exception);
        PrintWriter w;
        try
        {
            // Append mode is true; convert deletes the file before each run so only the current
            // run's errors remain.
            w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(errorsFile,
                                                                            true),
                                                       "UTF8"));
            w.println(message);
            w.close();

        }
        catch (IOException e)
        {
        }
    }

    public ProcessStatusListener getListener()
    {
        return listener;
    }

    /**
     * Set before converting; speak checks for null on every message.
     */
    public void setListener(ProcessStatusListener listener)
    {
        this.listener = listener;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    /**
     * Stored for configureXliffBuilder, which records it in each new TXLF document.
     */
    public void setConfiguration(Configuration configuration)
    {
        this.configuration = configuration;
        if (configuration == null)
        {
            return;
        }
    }

    public int getParaPerPage()
    {
        return paraPerPage;
    }

    /**
     * Takes effect for documents converted after this call, through configureXliffBuilder.
     */
    public void setParaPerPage(int paraPerPage)
    {
        this.paraPerPage = paraPerPage;
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    public void setProjectSrcLocale(Locale projectSrcLocale)
    {
        this.projectSrcLocale = projectSrcLocale;
    }

    /**
     * When set, a file whose trgLang parses to a different locale is rejected; files without
     * trgLang are not compared.
     */
    public void setProjectTrgLocale(Locale projectTrgLocale)
    {
        this.projectTrgLocale = projectTrgLocale;
    }

    /**
     * Simple class that holds onto a source and target content pair.
     */
    private class TranslatedContentImpl implements TranslatedContent
    {
        /**
         * Both may be null; this converter passes null for the target because the target is
         * applied to the segment separately.
         */
        private TranslatableContentBuilder.TranslatableContent _sourceContent;
        private TranslatableContentBuilder.TranslatableContent _targetContent;

        private TranslatedContentImpl(TranslatableContentBuilder.TranslatableContent sourceContent,
                                      TranslatableContentBuilder.TranslatableContent targetContent)
        {
            _sourceContent = sourceContent;
            _targetContent = targetContent;
        }

        /**
         * Returns source content.
         */
        public TranslatableContentBuilder.TranslatableContent getSourceContent()
        {
            return _sourceContent;
        }

        /**
         * Returns target content.
         */
        public TranslatableContentBuilder.TranslatableContent getTargetContent()
        {
            return _targetContent;
        }

        /**
         * Always returns -1.
         */
        public int getTmScore()
        {
            return -1;
        }

        /**
         * Empty here means null, not zero-length content.
         */
        public boolean isEmptySourceContent()
        {
            return _sourceContent == null;
        }

        public boolean isEmptyTargetContent()
        {
            return _targetContent == null;
        }
    }

    public boolean isIgnoreSuccessfulConversion()
    {
        return ignoreSuccessfulConversion;
    }

    /**
     * Only convert reads this flag; convertDocument ignores it.
     */
    public void setIgnoreSuccessfulConversion(boolean ignoreSuccessfulConversion)
    {
        this.ignoreSuccessfulConversion = ignoreSuccessfulConversion;
    }
}
