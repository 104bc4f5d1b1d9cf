/*
 * Turns an XLIFF 2.0 source file into paragraphs and hands them to a callback one at a time.
 * initializeReader stores the file, configuration and locale, and startReader then converts the
 * file with Xliff2Converter. It saves the result to a temporary file beside the source and walks
 * the paragraphs with their neighbours. getXliffDocument returns null, so paragraphs are only
 * available through the callback. closeReader clears the stored inputs.
 */
package org.brarimex.filters3.xliff2.osgi.services.impl;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.brarimex.filters3.xliff2.filter.Xliff2Converter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.DefaultXliffBuilder;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReaderCallback;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public class Xliff2DocumentWriter implements XliffParagraphReader {

	private Configuration configuration;

	private File sourceFile;

	private Locale sourceLocale;

	/**
	 * Passed to the converter unchanged; it stays 0 unless setParaPerPage is called before
	 * startReader.
	 */
	private int paraPerPage = 0;

	@Override
	public void closeReader() {
		configuration = null;
		sourceFile = null;
		sourceLocale = null;
	}

	@Override
	public XliffDocument getXliffDocument() {
		return null;
	}

	@Override
	public void initializeReader(File sourceFile, Configuration config, Locale sourceLocale) {
		this.configuration = config;
		this.sourceFile = sourceFile;
		this.sourceLocale = sourceLocale;
	}

	@Override
	public void startReader(XliffParagraphReaderCallback callback) {
		Xliff2Converter converter = new Xliff2Converter();
		converter.setConfiguration(configuration);
		converter.setParaPerPage(paraPerPage);
		converter.setProjectSrcLocale(sourceLocale);
		DefaultXliffBuilder builder = converter.convertDocument(sourceFile.getAbsolutePath());

		// The temporary name is the absolute source path plus ".txlf"; for example, /data/a.xlf
		// becomes /data/a.xlf.txlf.
		File tempFile = new File(sourceFile.getAbsoluteFile() + ".txlf");

		XliffDocument doc = builder.getXliffDocument();
		try {
			builder.save(tempFile);
			// All paragraphs are collected first so that each one's previous and next neighbours
			// can be looked up by index.
			ArrayList<XliffParagraph> paras = new ArrayList<XliffParagraph>();
			for (XliffDocument.XliffParagraphIterator it = doc.getParagraphIterator(); it.hasNext();) {
				paras.add(it.next());
			}
			int max = paras.size();
			for (int i = 0; i < max; ++i) {
				// With three paragraphs, the calls are (null, p0, p1), then (p0, p1, p2), then
				// (p1, p2, null).
				callback.handleXliffParagraph(getSafely(paras, i - 1), paras.get(i), getSafely(paras, i + 1));
			}
		} finally {
			// Runs even if saving or the callback throws, so the document is released and the temp
			// file is deleted.
			doc.dispose();
			FileUtils.deleteQuietly(tempFile);
		}
	}

	/**
	 * Returns null for out-of-range indexes such as -1 or paras.size(), which marks the first and
	 * last paragraphs as having no neighbour.
	 */
	private XliffParagraph getSafely(ArrayList<XliffParagraph> paras, int index) {
		if (index < 0 || index >= paras.size()) {
			return null;
		}
		return paras.get(index);
	}

	public void setParaPerPage(int paraPerPage) {
		this.paraPerPage = paraPerPage;
	}

}
