// Stand-in for the maker's XLIFF library, written from this filter's calls.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;

/**
 * Content made of text holders, in order.
 */
public abstract class AbstractXliffContent {

    private final List<TextHolder> holders = new ArrayList<TextHolder>();

    public void add(TextHolder holder) {
        holders.add(holder);
    }

    public TextHolderIterator getTextHolderIterator() {
        return new TextHolderIterator(holders.iterator());
    }

    public static class TextHolderIterator {

        private final Iterator<TextHolder> iterator;

        private TextHolderIterator(Iterator<TextHolder> iterator) {
            this.iterator = iterator;
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public TextHolder next() {
            return iterator.next();
        }
    }
}
