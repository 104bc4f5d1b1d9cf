// Stand-in for the maker's I/O library, written from this filter's calls.
package org.brarimex.foundation3.io.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DirectoryUtils {

    /**
     * Keeps, in order, the names whose extension is one of extensions (case ignored). A directory
     * stands for its matching files. A missing file that matches is kept.
     */
    public static List<String> enumerateFiles(List<String> names, String[] extensions) {
        List<String> result = new ArrayList<String>();
        for (String name : names) {
            File file = new File(name);
            if (file.isDirectory()) {
                String[] children = file.list();
                Arrays.sort(children);
                List<String> paths = new ArrayList<String>();
                for (String child : children) {
                    if (new File(file, child).isFile()) {
                        paths.add(new File(file, child).getPath());
                    }
                }
                result.addAll(enumerateFiles(paths, extensions));
                continue;
            }
            String extension = FilenameUtils.getExtension(name);
            for (String allowed : extensions) {
                if (allowed.equalsIgnoreCase(extension)) {
                    result.add(name);
                    break;
                }
            }
        }
        return result;
    }
}
