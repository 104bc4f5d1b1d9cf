// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * Writes translated paragraphs, taken from a queue that the host fills, back into the original
 * document.
 */
public interface XliffAligner {

    boolean initializeWithSkeleton();

    void initializeAligner(XliffAlignerInitializeInfo info, NotificationBlockingQueue<XliffParagraph> paragraphs);

    void align();

    void writeAlignedDocument(File targetFile);
}
