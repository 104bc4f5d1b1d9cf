/*
 * Writes translations from TXLF files back into the XLIFF 2.0 documents they were extracted from.
 * For each TXLF, mergeFile loads it, requires the x-xliff2 datatype and a skeleton named by
 * dropping the last extension. align then parses the skeleton, stamps trgLang and fills the target
 * of every extractable segment with the next translated paragraph, in document order. align stores
 * the namespace, locale and paragraph source in fields read by alignTransUnit and
 * getNextParagraph, so it must run first, and paragraphs must line up one-to-one with extractable
 * segments.
 */
package org.brarimex.filters3.xliff2.merge;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.brarimex.filters3.xliff2.filter.Xliff2Converter;
import org.brarimex.filters3.xliff2.utils.FilterUtils;
import org.brarimex.filters3.xliff2.utils.Xliff2FilterConfigurationConverter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.splitmerge.Unmerge;
import org.brarimex.foundation3.xml.XmlParser;
import org.brarimex.foundation3.xml.XmlUtils;

public class Xliff2Merger  {
    /**
     * Datatypes accepted in a TXLF; any other value, including a missing one, makes mergeFile
     * reject the file.
     */
    public static final String[] s_validTypes = new String[] {
    	"x-xliff2"
    };
    
    private ProcessStatusListener listener;
    private Configuration         configuration;
    private boolean               overwriteOriginalFile;
    private boolean               verbose;

    /**
     * Per-document state written by the align methods and read while filling each segment; every
     * align call overwrites it.
     */
    private Namespace                          xliffNamespace;
    private Locale                             targetLocale;
    /**
     * When non-null, paragraphs come from this queue; otherwise they come from xliffParaIt, with
     * unmerge supplying updated versions.
     */
    private NotificationBlockingQueue<XliffParagraph> paragraphQueue;
    private XliffDocument.XliffParagraphIterator xliffParaIt;    
    private Unmerge      unmerge;
        
    /**
     * Files are merged in list order; a failure is reported through the listener and skipped so
     * the rest still merge, and only a user abort propagates and stops the loop.
     */
    public void mergeFiles(List<String> filenames)
    {
        int max = filenames.size();
        for (int i = 0; i < max; i++)
        {
            String filename = filenames.get(i);
            try
            {
                if (verbose) speak(i, max, "Merging " + filename);
                // A null output file makes mergeFile derive the output name from the skeleton path
                // and target locale.
                mergeFile(filename, null);
                speak(i, max, null);
            }
            catch (UserAbortException ex)
            {
                throw ex;
            }
            catch (Throwable ex)
            {
                // The report carries only the exception message; the stack trace is printed only
                // in verbose mode.
                speak(i, max, "Merging of " + filename + " failed: " + ex.getMessage());
                if (verbose) ex.printStackTrace();
            }
        }
        // The final report passes count 0 of 100, so its percentage is 0 alongside the Done
        // message.
        speak(0, 100, "Done");
    }
    
    /**
     * filename is the TXLF path; a non-blank outputFile receives the merged XML, otherwise a
     * locale-suffixed file is written beside the skeleton and optionally moved over it.
     */
    public void mergeFile(String filename, String outputFile) throws IOException
    {
        XliffDocument xliffDocument = null;
        try
        {
            // Any load failure, Errors included, becomes a RuntimeException naming the file, which
            // mergeFiles reports and skips.
            xliffDocument = new XliffDocument(new File(filename));
        }
        catch (Throwable ex)
        {
            throw new RuntimeException("Invalid TXLF file " + filename + " ignoring (" + ex.getMessage() + ")");
        }
        
        try
        {
            if (!ArrayUtils.contains(s_validTypes, xliffDocument.getDatatype()))
            {
                throw new RuntimeException("File " + filename + " not extracted from XLIFF 2.0.");
            }                        
            
            // The skeleton is the TXLF path without its last extension, e.g. manual.xlf.txlf needs
            // manual.xlf beside it.
            String skeletonFile = FilenameUtils.removeExtension(filename);
            if (!new File(skeletonFile).exists())
            {
                throw new RuntimeException("Skeleton file for " + filename + " not found.");
            }
            
            Document xliff = align(skeletonFile, xliffDocument);
            if (StringUtils.isNotBlank(outputFile))
            {
                writeAlignedDocument(xliff, new File(outputFile));
            }
            else
            {
                // Writing to a separate name first leaves the skeleton untouched if writing
                // throws.
                String newFilename = createNewFilename(skeletonFile, xliffDocument.getTargetLocale());
                writeAlignedDocument(xliff, new File(newFilename));
            	// if overwrite original file
            	if (isOverwriteOriginalFile()) {
            		// finalFilename equals skeletonFile; it is deleted before the move because
            		// FileUtils.moveFile refuses an existing destination.
            		String finalFilename = FilenameUtils.removeExtension(filename);
            		(new File(finalFilename)).delete();
            		FileUtils.moveFile(new File(newFilename), new File(finalFilename));
            	}
            }
        }
        finally
        {
            // Disposal runs once the document has loaded, whether aligning and writing succeed or
            // fail.
            if (xliffDocument != null)
            {
                xliffDocument.dispose();
            }
        }
    }

    /**
     * Fills a skeleton from paragraphs taken out of a queue rather than a TXLF; it does not
     * unmerge or load a configuration, and it leaves xliffParaIt as it was.
     */
    public Document align(String skeletonFile, NotificationBlockingQueue<XliffParagraph> paragraphQueue, final Locale targetLocale)
    {
        Document result = XmlParser.parseXmlFile(skeletonFile);
        Element  root   = result.getRootElement();
        if (targetLocale != null)
        {
            // trgLang is added or overwritten only when a locale is known; a null locale leaves
            // the root attributes alone.
            root.addAttribute("trgLang", targetLocale.toString());
        }

        xliffNamespace = root.getNamespace();
        if (xliffNamespace == null)
        {
            throw new RuntimeException("XLIFF File " + skeletonFile + " does not declare XLIFF namespace.");
        }
        // The namespace URI must equal Xliff2Converter.NS_XLIFF20 exactly; any other namespace is
        // refused before any segment is touched.
        String nsURI = xliffNamespace.getText(); 
        if (!Xliff2Converter.NS_XLIFF20.equals(nsURI)) {
        	String message = "File `" + skeletonFile + "' is not XLIFF 2.0 (wrong namespace).";
   			throw new RuntimeException(message);        	
        }
        this.paragraphQueue = paragraphQueue;
        this.targetLocale = targetLocale;
    
        // local-name() ignores the prefix, so this selects unit elements at any depth, prefixed
        // or not.
        List<Element> transUnits = root.selectNodes("//*[local-name()='unit']");
        for (final Element transUnit : transUnits) {
            alignTransUnit(transUnit);
        }

        return result;
    }
    
    /**
     * unmerge runs first so getNextParagraph can swap in updated paragraphs; paragraphs are then
     * read in order from the document's own iterator.
     */
    public Document align(String skeletonFile, XliffDocument document)
    {
        unmerge = new Unmerge();
        unmerge.unmergeXliffDocument(document);
    	
        Document result = XmlParser.parseXmlFile(skeletonFile);
        Element  root   = result.getRootElement();

        targetLocale = document.getTargetLocale();
        if (targetLocale != null)
        {
            root.addAttribute("trgLang", targetLocale.toString());
        }

        // The configuration saved in the TXLF replaces whatever the caller set, such as the -c
        // file in MergeXliff2.
        Configuration filterTimeConfig = document.getConfiguration(new Xliff2FilterConfigurationConverter());
        setConfiguration(filterTimeConfig);
        
        xliffNamespace = root.getNamespace();
        if (xliffNamespace == null)
        {
            throw new RuntimeException("XLIFF File " + skeletonFile + " does not declare XLIFF namespace.");
        }
        xliffParaIt = document.getParagraphIterator();
        // Clearing the queue makes getNextParagraph use the iterator; a queue left by the other
        // align overload would otherwise take precedence.
        paragraphQueue = null;
        
        List<Element> transUnits = root.selectNodes("//*[local-name()='unit']");
        for (final Element transUnit : transUnits) {
            alignTransUnit(transUnit);
        }

        return result;
    }

	/**
	 * Brackets and double quote plus their entity forms, used to escape tags nested inside a
	 * placeable.
	 */
	private static final String START_TAG = "<";
    private static final String END_TAG = ">";
    private static final String DOUBLE_QUOTE = "\"";

    private static final String ENCODED_START_TAG = "&lt;";
    private static final String ENCODED_END_TAG = "&gt;";
    private static final String ENCODED_DOUBLE_QUOTE = "&quot;";

    /**
     * Matches a '<' through the next '>', e.g. <b> or </b>; the possessive quantifier never
     * backtracks, and a '>' with no earlier '<' is not matched.
     */
    private Pattern EMBEDDED_TAG_PATTERN = Pattern.compile("<[^>]*+>");

	/**
	 * Consumes exactly one paragraph per extractable segment, so which units and segments
	 * FilterUtils skips decides which paragraph lands in which segment.
	 */
	private void alignTransUnit(Element transUnit)
    {
        if (!FilterUtils.canExtractTransUnit(transUnit))
        {
            return;
        }
        
        List<Element> segments = transUnit.elements("segment");
        for (Element segment : segments)
        {
            if (!FilterUtils.canExtractSegment(segment))
            {
                continue;
            }
            
            Element source = segment.element("source");
            Element target = segment.element("target");
            boolean useCdata = false;
            if (target == null)
            {
                // A missing target is created in the XLIFF namespace and inserted directly after
                // source.
                target = DocumentFactory.getInstance().createElement("target", xliffNamespace.getURI());
                List<Node> parentContent = source.getParent().content();
                parentContent.add(parentContent.indexOf(source) + 1, target);
            }
            else
            {
                // A target whose only child is a CDATA section keeps that form; the flag is
                // recorded before the content is cleared.
                if (target.hasContent() && target.content().size() == 1)
                {
                    Node node = (Node)target.content().get(0);
                    if (node.getNodeType() == Node.CDATA_SECTION_NODE)
                    {
                        useCdata = true;
                    }
                }
                target.clearContent();
                Attribute lang = target.attribute("lang");
                // An existing lang attribute is rewritten, but none is added when absent.
                if (lang != null && targetLocale != null)
                {
                    lang.setValue(targetLocale.toString());
                }
            }

            // Fetched only for segments that passed the filter above, one paragraph per segment.
            XliffParagraph para = getNextParagraph();
            StringBuffer segmentXml = new StringBuffer();
            AbstractXliffContent.TextHolderIterator it = para.getTranslatedParagraphContent().getTextHolderIterator();
            while (it.hasNext())
            {
                TextHolder holder = it.next();
                // Placeables are emitted as markup with only their nested tags escaped; plain text
                // is entity-encoded so it stays text when parsed.
                if (holder instanceof TypedPlaceable)
                {
                	segmentXml.append(handleEmbeddedTagInPlaceable(holder.getText()));
                }
                else
                {
                	segmentXml.append(XmlUtils.encodeXmlEntities(holder.getText()));
                }
            }
            
            // The built string is parsed with the root namespace declaration into an element whose
            // content becomes the target's.
            Element tag = XmlParser.parseXliffFragment(segmentXml.toString(), xliffNamespace.asXML());            
            if (useCdata)
            {
                // In CDATA mode the fragment's text, not its element structure, is added as one
                // CDATA section.
                target.addCDATA(tag.getText());
            }
            else
            {
                // Otherwise the fragment's child nodes are appended to the now empty target.
                target.content().addAll(tag.content());
            }        
        }
    }

    /**
     * tagText must have at least two characters, and its first and last are taken as the outer
     * brackets. For example, <ph disp="<b>"> becomes <ph disp="&lt;b&gt;">.
     */
    private String handleEmbeddedTagInPlaceable(String tagText) {
        // The outer brackets are stripped so the embedded-tag search only sees the inside.
        String tagContent = tagText.substring(1, tagText.length() - 1);
        // Tags with no nested brackets, e.g. <ph id="1"/>, are returned untouched.
        if (!tagContent.contains(START_TAG) && !tagContent.contains(END_TAG)) {
            return tagText;
        }
        StringBuilder encodedTagText = new StringBuilder();
        int pos = 0;
        Matcher embeddedTagMatcher = EMBEDDED_TAG_PATTERN.matcher(tagContent);
        // Text between matches is copied verbatim and only matched tags are encoded, so the
        // placeable's own quotes stay as delimiters.
        while (embeddedTagMatcher.find()) {
            if (embeddedTagMatcher.start() != pos) {
                encodedTagText.append(tagContent.substring(pos, embeddedTagMatcher.start()));
            }

            encodedTagText.append(encodeTag(embeddedTagMatcher.group()));
            pos = embeddedTagMatcher.end();
        }

        if (pos != tagContent.length()) {
            encodedTagText.append(tagContent.substring(pos));
        }
        // The stripped outer brackets are restored around the encoded inside.
        return START_TAG + encodedTagText + END_TAG;
    }

    /**
     * Quotes are escaped too, since a raw quote in an embedded tag would end the double-quoted
     * value around it: <a href="x"> becomes &lt;a href=&quot;x&quot;&gt;; ampersands are left as
     * they are.
     */
    private String encodeTag(String embeddedTag) {
        return embeddedTag
                .replace(DOUBLE_QUOTE, ENCODED_DOUBLE_QUOTE)
                .replace(START_TAG, ENCODED_START_TAG)
                .replace(END_TAG, ENCODED_END_TAG);
    }

    /**
     * Prefers the queue when set; otherwise advances the TXLF iterator and returns unmerge's
     * updated paragraph when that id is marked updated.
     */
    private XliffParagraph getNextParagraph()
    {
        if (paragraphQueue != null)
        {
            return paragraphQueue.get();
        }
        
        XliffParagraph paragraph = xliffParaIt.next();
        String id = paragraph.getId();
        if (unmerge.isUpdated(id)) {
        	paragraph = unmerge.getUpdatedParagraph(id);
        }
        return paragraph;
    }
    
    /**
     * Writes UTF-8; the writer is closed in finally even when writing fails, and close errors are
     * suppressed.
     */
    private void writeAlignedDocument(Document doc, File newFile) throws IOException 
    {
        Writer writer = new FileWriterWithEncoding(newFile, "UTF8");
        try
        {
            doc.write(writer);
        }
        finally
        {
            IOUtils.closeQuietly(writer);
        }
    }
    
    /**
     * Inserts the locale before the last extension: guide.xlf gives guide-xx.xlf with a null
     * locale and guide-<locale>.xlf otherwise.
     */
    private String createNewFilename(String filename, Locale locale)
    {
        String result = filename;
        
        String basename = FilenameUtils.removeExtension(result);
        String extension = FilenameUtils.getExtension(result);
        
        if (locale == null)
        {
            result = basename + "-xx." + extension;
        }
        else
        {
            result = basename + "-" + locale + "." + extension;
        }
        return result;
    }
    
    /**
     * No-op without a listener; an IOException from the listener becomes UserAbortException, which
     * mergeFiles rethrows.
     */
    private void speak(int count, int max, String message)
    {
        if (listener == null) return;
        // The cast applies before the division: count 1 of max 3 gives (int)100.0 / 3 = 33, and
        // max 0 gives 0.
        int percentage = (max == 0 ? 0 : (int)(count * 100.0)/max);
        try
        {
        	listener.listen(count, percentage, message);
        }
        catch (IOException ex)
        {
            throw new UserAbortException();
        }
    }

    public ProcessStatusListener getListener() {
        return listener;
    }

    public void setListener(ProcessStatusListener listener) {
        this.listener = listener;
    }
    
    public Configuration getConfiguration() {
        return configuration;
    }
    
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        if (configuration == null) return;
    }
    
    public boolean isVerbose() {
        return verbose;
    }
    
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
	public boolean isOverwriteOriginalFile() {
		return overwriteOriginalFile;
	}

	public void setOverwriteOriginalFile(boolean overwriteOriginalFile) {
		this.overwriteOriginalFile = overwriteOriginalFile;
	}
}
