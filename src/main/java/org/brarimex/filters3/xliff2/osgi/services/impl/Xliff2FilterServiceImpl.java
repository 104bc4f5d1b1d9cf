/*
 * Filter service for XLIFF 2.0 files. supports accepts a file only when it parses as XML with the
 * XLIFF root tag in the XLIFF 2.0 namespace and has an xliff2, xliff or xlf extension.
 * createXliffDocument converts a source with Xliff2Converter and reloads the written file. align
 * merges a translated document back with Xliff2Merger and writes the result as UTF-8. The
 * constructor gives the base class an Xliff2DocumentWriter and an Xliff2DocumentAligner.
 * getFileInfo calls supports before it reads the locales.
 */
package org.brarimex.filters3.xliff2.osgi.services.impl;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.brarimex.filters3.filterservice.AbstractFilterService;
import org.brarimex.filters3.filterservice.ConfigurationValueHolder;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.DefaultFileInfo;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.Messages;
import org.brarimex.filters3.xliff2.filter.Xliff2Converter;
import org.brarimex.filters3.xliff2.merge.Xliff2Merger;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.XliffDatatypeEnum;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xml.XmlParser;

public class Xliff2FilterServiceImpl extends AbstractFilterService {

	public static final String EXTENSION_XLF2 = "xlf";
	public static final String EXTENSION_XLIFF2 = "xliff";
	public static final String EXTENSION_XLIFF2_2 = "xliff2";
	public static final String PRETTY_NAME_XLF2 = "XLIFF 2.0 (*.xlf)";
	public static final String PRETTY_NAME_XLIFF2 = "XLIFF 2.0 (*.xliff)";
	public static final String PRETTY_NAME_XLIFF2_2 = "XLIFF 2.0 (*.xliff2)";

	/**
	 * Maps each pretty name to its extension; because it is a HashMap, its iteration order is
	 * unspecified, unlike the fixed order of getPrettyNames.
	 */
	private static final Map<String, String> PRETTY_NAME_EXTENSION_PAIRS = new HashMap<String, String>();
	static {
		PRETTY_NAME_EXTENSION_PAIRS.put(PRETTY_NAME_XLIFF2, EXTENSION_XLIFF2);
		PRETTY_NAME_EXTENSION_PAIRS.put(PRETTY_NAME_XLF2, EXTENSION_XLF2);
		PRETTY_NAME_EXTENSION_PAIRS.put(PRETTY_NAME_XLIFF2_2, EXTENSION_XLIFF2_2);
	}

	/**
	 * Both configuration maps are empty and unmodifiable, so this service offers no options.
	 */
	private Map<String, ConfigurationValueHolder> _configuration = Collections
			.unmodifiableMap(new LinkedHashMap<String, ConfigurationValueHolder>());

	private Map<String, ConfigurationValueHolder> _systemConfiguration = Collections
			.unmodifiableMap(new LinkedHashMap<String, ConfigurationValueHolder>());

	public Xliff2FilterServiceImpl() {
		super(new Xliff2DocumentWriter(), new Xliff2DocumentAligner());
	}

	@Override
	public void align(final File sourceFile, final XliffDocument xliffDocument, final File targetFile,
			final Configuration configuration,
			final XliffNotificationListener listener) throws XliffNotificationException, FilterServiceException {
		if (xliffDocument == null) {
			throw new FilterServiceException("null xliff file");
		}

		if (targetFile == null) {
			throw new FilterServiceException("null target file");
		}

		// Documents without hidden segments are rejected with an unchecked exception; since this
		// is outside the try, it reaches the caller unwrapped.
		if (!xliffDocument.useHiddenSegments()) {
			throw new IllegalArgumentException(Messages.getString("POAligner.0"));
		}

		Writer writer = null;
		try {
			Xliff2Merger merger = new Xliff2Merger();
			merger.setConfiguration(configuration);
			// The merge works from the original source path and the translated document; no target
			// locale is passed on this path.
			Document alignedDocument = merger.align(sourceFile.getAbsolutePath(), xliffDocument);

			// "UTF8" is a Java alias for UTF-8.
			writer = new FileWriterWithEncoding(targetFile.getAbsolutePath(), "UTF8");
			alignedDocument.write(writer);
		} catch (IOException ex) {
			throw new FilterServiceException(ex);
		} catch (Throwable ex) {
			throw new FilterServiceException(ex);
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

	@Override
	public XliffDocument createXliffDocument(final File sourceFile, final File xliffFile, final Locale sourceLocale,
			final Locale targetLocale, final Configuration configuration,
			final Integer paragraphsPerPage,
			final XliffNotificationListener listener) throws XliffNotificationException, FilterServiceException {
		Xliff2Converter converter = new Xliff2Converter();
		converter.setConfiguration(configuration);
		converter.setParaPerPage(paragraphsPerPage);
		converter.setProjectSrcLocale(sourceLocale);
		converter.setProjectTrgLocale(targetLocale);

		try {
			// The converter writes xliffFile, and the returned document is then read back from
			// that file; any failure in either step is wrapped.
			converter.convertDocument(sourceFile, xliffFile);
			return new XliffDocument(xliffFile);
		} catch (Throwable ex) {
			throw new FilterServiceException(ex);
		}
	}

	@Override
	public String getDatatype() {
		return XliffDatatypeEnum.normalizeDatatype(Xliff2Converter.getDatatype());
	}

	@Override
	public FileInfo getFileInfo(File file) throws FilterServiceException {
		if (file == null || !file.exists()) {
			throw new FilterServiceException(Messages.getString("XliffFilterServiceImpl.3"));
		}

		// Reuses the content check, which parses the file; a null result means it is not an XLIFF
		// 2.0 file with a recognized extension.
		ContentDetectorInfo<FilterService> info = supports(file, null);
		if (info == null) {
			throw new FilterServiceException(Messages.getString("XliffFilterServiceImpl.4"));
		}

		// The locales come from the document itself, and dispose runs even if reading them throws.
		XliffDocument xliffDocument = new XliffDocument(file);
		try {
			return new DefaultFileInfo(xliffDocument.getSourceLocale(), xliffDocument.getTargetLocale());
		} finally {
			xliffDocument.dispose();
		}

	}

	@Override
	public Map<String, ConfigurationValueHolder> getPossibleConfigurations() {
		return _configuration;
	}

	@Override
	public Map<String, ConfigurationValueHolder> getPossibleSystemConfigurations() {
		return _systemConfiguration;
	}

	@Override
	public List<String> getPrettyNames() {
		// A new list is built on each call, in the same order as getSupportedExtensions.
		List<String> prettyNames = new ArrayList<String>();
		prettyNames.add(PRETTY_NAME_XLIFF2);
		prettyNames.add(PRETTY_NAME_XLF2);
		prettyNames.add(PRETTY_NAME_XLIFF2_2);

		return prettyNames;
	}

	@Override
	public List<String> getSupportedExtensions() {
		List<String> extensions = new ArrayList<String>();
		extensions.add(EXTENSION_XLIFF2);
		extensions.add(EXTENSION_XLF2);
		extensions.add(EXTENSION_XLIFF2_2);

		return extensions;
	}

	@Override
	public Map<String, String> getPrettyNameExtensionPairs() {
		return PRETTY_NAME_EXTENSION_PAIRS;
	}

	@Override
	public boolean isClonable() {
		return false;
	}

	@Override
	public ContentDetectorInfo<FilterService> supports(File file, List<File> subRules) {
		// The result is prepared up front but returned only after both the content check and the
		// extension check pass.
		ContentDetectorInfo<FilterService> info = new ContentDetectorInfo<FilterService>(Integer.MAX_VALUE, null,
				this);

		String extension = null;

		try {
			// The whole file is parsed; a parse failure or any other throwable means the file is
			// unsupported, not an error.
			Document xliff = XmlParser.parseXmlFile(file.getAbsolutePath());
			Element root = xliff.getRootElement();
			Namespace xliffNamespace = root.getNamespace();
			// Without a namespace, nsURI stays null and the equality check fails, so the file is
			// rejected.
			String nsURI = xliffNamespace != null ? xliffNamespace.getText() : null;
			if (!XliffTag.ROOT.tag().equals(root.getName()) || !Xliff2Converter.NS_XLIFF20.equals(nsURI)) {
				return null;
			}
		} catch (Throwable ex) {
			return null;
		}
		// The extension is compared without regard to case; for example, "Doc.XLIFF2" matches
		// xliff2 and gets that pretty name, while valid XLIFF 2.0 content in "doc.xml" is
		// rejected.
		extension = FilenameUtils.getExtension(file.getName());

		if (extension.equalsIgnoreCase(EXTENSION_XLIFF2_2)) {
			info.setExtension(EXTENSION_XLIFF2_2);
			info.setPrettyName(PRETTY_NAME_XLIFF2_2);
		} else if (extension.equalsIgnoreCase(EXTENSION_XLIFF2)) {
			info.setExtension(EXTENSION_XLIFF2);
			info.setPrettyName(PRETTY_NAME_XLIFF2);
		} else if (extension.equalsIgnoreCase(EXTENSION_XLF2)) {
			info.setExtension(EXTENSION_XLF2);
			info.setPrettyName(PRETTY_NAME_XLF2);
		} else {
			return null;
		}

		return info;
	}

	@Override
	public ContentDetector<FilterService> getNewInstance() {
		// Each call returns a fresh service with its own writer and aligner, since isClonable
		// reports false.
		return new Xliff2FilterServiceImpl();
	}
}
