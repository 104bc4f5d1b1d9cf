// Stand-in for the maker's progress library, written from this filter's calls.
package org.brarimex.foundation3.core.progress;

/**
 * Prints each message on its own line on stderr; a null message prints nothing.
 */
public class CommandLineListener implements ProcessStatusListener {

    public void listen(int count, int percentage, String message) {
        if (message != null) {
            System.err.println(message);
        }
    }
}
