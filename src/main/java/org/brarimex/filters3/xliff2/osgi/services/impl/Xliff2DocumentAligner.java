/*
 * Merges translated paragraphs back into an XLIFF 2.0 original and writes the result out.
 * initializeAligner stores the original file, configuration, locales and the paragraph queue.
 * align then has Xliff2Merger read the queue against the original file and keeps the merged dom4j
 * document. writeAlignedDocument serializes that document, so it needs align to have run first.
 */
package org.brarimex.filters3.xliff2.osgi.services.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.brarimex.filters3.xliff2.merge.Xliff2Merger;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.xliff.filters.XliffAligner;
import org.brarimex.foundation3.xliff.filters.XliffAlignerInitializeInfo;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public class Xliff2DocumentAligner implements XliffAligner {

	private NotificationBlockingQueue<XliffParagraph> paragraphsQueue;
	private Configuration config;

	private File originalFile;

	private Document alignedDocument;
	private Locale sourceLocale;
	private Locale targetLocale;

	@Override
	public boolean initializeWithSkeleton() {
		return false;
	}

	@Override
	public void initializeAligner(XliffAlignerInitializeInfo info, NotificationBlockingQueue<XliffParagraph> paragraphs) {
		// The merger consumes paragraphs from this queue during align; the field is cleared
		// afterwards, so each initializeAligner call supports one align.
		this.paragraphsQueue = paragraphs;

		originalFile = info.getOriginalDocument();
		config = info.getConfiguration();
		sourceLocale = info.getSourceLocale();
		targetLocale = info.getTargetLocale();
	}

	@Override
	public void align() {
		try {
			Xliff2Merger merger = new Xliff2Merger();
			merger.setConfiguration(config);
			alignedDocument = merger.align(originalFile.getAbsolutePath(), paragraphsQueue, targetLocale);
		} finally {
			// Runs even when the merge throws, so the queue is always marked done by this consumer
			// before the reference is dropped.
			paragraphsQueue.consumerDone();
			paragraphsQueue = null;
		}
	}

	@Override
	public void writeAlignedDocument(File targetFile) {
		Writer writer = null;
		try {
			// UTF-8 is set explicitly so the output does not depend on the platform default
			// encoding.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"));
			alignedDocument.write(writer);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			// closeQuietly also covers the case where opening the file failed and writer is still
			// null.
			IOUtils.closeQuietly(writer);
		}
	}
}
