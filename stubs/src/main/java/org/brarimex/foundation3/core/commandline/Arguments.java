// Stand-in for the maker's command-line library, written from this filter's calls.
package org.brarimex.foundation3.core.commandline;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Splits command-line tokens into options (with their parameters) and file names, and hands the
 * options out one at a time.
 */
public class Arguments {

    private String[] usage = new String[0];
    private final List<Character> options = new ArrayList<Character>();
    private final List<String> parameters = new ArrayList<String>();
    private final List<String> files = new ArrayList<String>();
    private int next = 0;
    private String parameter;

    public void setUsage(String[] usage) {
        this.usage = usage;
    }

    /**
     * A token "-X" is option X. An option listed in optionsWithParameter takes the rest of its
     * token as parameter, or the next token when nothing follows the letter. Any other token is a
     * file name.
     */
    public void parseArgumentTokens(String[] argv, char[] optionsWithParameter) {
        for (int i = 0; i < argv.length; i++) {
            String token = argv[i];
            if (token.length() < 2 || token.charAt(0) != '-') {
                files.add(token);
                continue;
            }
            char option = token.charAt(1);
            String value = null;
            if (ArrayUtils.contains(optionsWithParameter, option)) {
                if (token.length() > 2) {
                    value = token.substring(2);
                } else if (i + 1 < argv.length) {
                    value = argv[++i];
                }
            }
            options.add(option);
            parameters.add(value);
        }
    }

    /**
     * Returns the next option letter, or -1 when none is left.
     */
    public int getArguments() {
        if (next >= options.size()) {
            return -1;
        }
        parameter = parameters.get(next);
        return options.get(next++);
    }

    public String getStringParameter() {
        return parameter;
    }

    public void printUsage() {
        for (String line : usage) {
            System.err.println(line);
        }
    }

    public List<String> getAllFiles() {
        return files;
    }
}
