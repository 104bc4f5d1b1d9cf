/*
 * Command-line entry point that merges translated TXLF files back into their XLIFF 2.0 skeletons
 * through Xliff2Merger. main2 reads the options, collects the .txlf files among the arguments,
 * announces how many it will merge and hands the whole list to mergeFiles in one call. The
 * returned status is 0 on success and -1 for help, unknown options, a missing config file or no
 * input. It is 2 when the user aborts and 1 for any other error.
 */
package org.brarimex.filters3.xliff2;

import java.io.File;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.brarimex.filters3.xliff2.merge.Xliff2Merger;
import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.core.progress.CommandLineListener;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.io.utils.DirectoryUtils;

public class MergeXliff2 {

	public static void main(final String[] argv) {
		 System.exit(main2(argv));
	}
	
	public static int main2(final String[] argv) {
		// this is merge from XLIFF 2.0 version
        BaseConfiguration config    			= new BaseConfiguration();
        boolean           overwriteOriginalFile = false;
        boolean           verbose   			= false;
        
        try {
            Arguments getopt = new Arguments();
            getopt.setUsage(new String [] {
                "Usage: MergeXliff2 file.txlf [files...]",
                "",
                "Merges segments from TXLF files generated from XLIFF 2.0 files with the original XLIFFs.",
                "The results are written to " +
                "file-<trglocale>.xliff unless -a is specified.",
                "",
                "Options:",
                "\t-a: overwrites the original file with the translation.",
                "\t-v: verbose mode.",
                "\t-h: show this help.",
                ""
            });
            // -c is the only option that takes a value; -a, -v and -h are flags.
            getopt.parseArgumentTokens(argv, new char [] { 'c' });
            int option;
            while ((option = getopt.getArguments()) != -1)
            {
                switch (option)
                {
                case 'v':
                    verbose = true;
                    break;
                case 'c':
                    String temp = getopt.getStringParameter();
                    // Checking existence first turns a wrong path into a usage message and -1
                    // rather than a stack trace from the generic handler.
                    if (!new File(temp).exists()) 
                    {
                        System.err.println("Config file `" + temp + "' does not exist.\n");
                        getopt.printUsage();
                        return -1;
                    }
                    // This configuration is handed to the merger, but Xliff2Merger.align later
                    // replaces it with the configuration stored in each TXLF document.
                    config = new PropertiesConfiguration(temp);
                    break;
                case 'a':
                	overwriteOriginalFile = true;
                	break;
                case 'h':
                default:
                    // Help and unknown options both return -1 here, unlike ConvertXliff2; only an
                    // unknown letter prints the extra error line.
                    if (option != 'h') System.err.println("Unrecognized option -" + (char)option + ".\n");
                    getopt.printUsage();
                    return -1;
                }
            }
            
            List<String> fileNames = getopt.getAllFiles();
            // Only files with the txlf extension are kept; there is no option to change this.
            fileNames = DirectoryUtils.enumerateFiles(fileNames, new String[] { "txlf" });
            if (fileNames.size() == 0)
            {
                System.err.println("No input files found.\n");
                getopt.printUsage();
                return -1;
            }
            // The plural is chosen from the count: 1 gives "Merging 1 file." and 3 gives "Merging
            // 3 files.".
            System.err.println("Merging " + fileNames.size() + " file" + (fileNames.size() == 1 ? "" : "s") + ".");
            Xliff2Merger merger = new Xliff2Merger();
            merger.setConfiguration(config);
            merger.setListener(new CommandLineListener());
            merger.setVerbose(verbose);
            merger.setOverwriteOriginalFile(overwriteOriginalFile);
            merger.mergeFiles(fileNames);
            return 0;
        }
        catch (UserAbortException ex)
        {
            // UserAbortException reaches here when mergeFiles rethrows it, for example after speak
            // turns a listener IOException into an abort.
            System.err.println("Aborted by user.");
            return 2;
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            return 1;
        }
    }
}
