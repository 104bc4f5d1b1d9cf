// Stand-in for the maker's core library, written from this filter's calls.
package org.brarimex.foundation3.core.utils;

import java.util.LinkedList;

/**
 * A queue between one producer and one consumer. The consumer waits for each item; once the
 * producer is done and the queue is empty, it gets null.
 */
public class NotificationBlockingQueue<T> {

    private final LinkedList<T> items = new LinkedList<T>();
    private boolean producerDone = false;
    private boolean consumerDone = false;

    /**
     * Items put after the consumer is done are dropped.
     */
    public synchronized void put(T item) {
        if (!consumerDone) {
            items.add(item);
            notifyAll();
        }
    }

    public synchronized void producerDone() {
        producerDone = true;
        notifyAll();
    }

    /**
     * Waits for the next item; null once the producer is done and nothing is left.
     */
    public synchronized T get() {
        while (items.isEmpty() && !producerDone) {
            try {
                wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.poll();
    }

    public synchronized void consumerDone() {
        consumerDone = true;
        items.clear();
    }
}
