/*
 * Command-line entry point that turns options and file arguments into settings for an
 * Xliff2Converter, then runs one conversion over every matched file. main2 parses the options with
 * Arguments and stops early with a usage message on a bad value. It then expands the remaining
 * arguments into a file list filtered by extension, configures the converter and calls convert
 * once. Its return value is the exit status: 0 on success, 1 for help, unknown options, no input
 * files or an unexpected error, -1 for an invalid option value, and 2 when the user aborts.
 */
package org.brarimex.filters3.xliff2;

import java.io.File;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.filters3.xliff2.filter.Xliff2Converter;
import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.core.progress.CommandLineListener;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.io.utils.DirectoryUtils;

public class ConvertXliff2
{
    /**
     * Default extensions for input files; a -x option replaces this list rather than adding to it.
     */
    public final static String[] SUPPORTED_EXTENSIONS = { "xliff", "xlf" };

    public static void main(String[] argv)
    {
        // main2's status becomes the process exit code; calling main2 directly gives the status
        // without ending the JVM.
        System.exit(main2(argv));
    }

    public static int main2(String[] argv) {
        BaseConfiguration config    = new BaseConfiguration();
        String[]          extensions= SUPPORTED_EXTENSIONS;
        // Zero unless -p supplies a value; negative values are rejected below.
        int               paraPerPage = 0;
        boolean           verbose   = false;
        boolean           ignoreSuccessfulConversion = false;
        
        try {
            Arguments getopt = new Arguments();
            getopt.setUsage(new String [] {
                "Usage: ConvertXliff2 [-c config] [-x ext] file.xlf [files...]",
                "",
                "Converts XLIFF 2.0 documents to TXLF. Results are written to <" +
                " file>.txlf.",
                "Extensions like .xlf and .xliff are supported automatically,",
                "for other extensions use -x.",
                "",
                "Options:",
                "\t-c config: configuration file",
                "\t-x extension: process files with extension ext. Default=" + 
                    ArrayUtils.toString(extensions) + ".",
                "\t-i: ignore input file if TXLF already exists.",
                "\t-p num: paragraphs per page.",
                "\t-v: verbose mode.",
                "\t-h: show this help.",
                ""
            });
            // The listed letters are the options that take a value, matching the cases below that
            // call getStringParameter; -v, -i and -h are plain flags.
            getopt.parseArgumentTokens(argv, new char [] { 'c', 'p', 'x' });
            int c;
            // getArguments yields one option letter per call and -1 once options are exhausted; a
            // repeated -c, -x or -p simply overwrites the earlier value.
            while ((c = getopt.getArguments()) != -1)
            {
                switch (c)
                {
                case 'v':
                    verbose = true;
                    break;
                case 'c':
                    String temp = getopt.getStringParameter();
                    // Existence is checked first so a wrong path gives a usage message and -1
                    // instead of reaching the PropertiesConfiguration constructor.
                    if (!new File(temp).exists()) 
                    {
                        System.err.println("Config file `" + temp + "' does not exist.\n");
                        getopt.printUsage();
                        return -1;
                    }
                    config = new PropertiesConfiguration(temp);
                    break;
                case 'x':
                    temp = getopt.getStringParameter();
                    // Blank values are rejected; the single given extension then replaces the
                    // whole default list, so -x xml leaves xlf and xliff out of what
                    // enumerateFiles receives.
                    if (StringUtils.isBlank(temp)) {
                        System.err.println("Invalid extension -x `" + temp + "'.\n");
                        getopt.printUsage();
                        return -1;                    	
                    }
                    extensions = new String[] { temp };
                    break;
                case 'p':
                    temp = getopt.getStringParameter();
                    try {
                        paraPerPage = Integer.parseInt(temp);
                        // Negatives take the same error path as unparsable text: -p 5 sets 5, -p
                        // abc and -p -3 both print usage and return -1, while -p 0 is accepted.
                        if (paraPerPage < 0) throw new NumberFormatException();
                    }
                    catch (NumberFormatException ex)
                    {
                		System.err.println("Invalid number -p " + temp + ", specify a positive int.\n");
	                    getopt.printUsage();
	                    return -1;
                    }
                    break;
                case 'i':
                	ignoreSuccessfulConversion = true;
                	break;
                case 'h':
                default:
                    // Help and unknown options share this branch and both return 1; only an
                    // unknown letter gets the extra error line.
                    if (c != 'h') System.err.println("Unrecognized option -" + (char)c + ".\n");
                    getopt.printUsage();
                    return 1;
                }
            }
            
            // Non-option arguments are expanded against the extension list; an empty result ends
            // with status 1 before any converter is created.
            List<String> fileNames = getopt.getAllFiles();
            fileNames = DirectoryUtils.enumerateFiles(fileNames, extensions);
            if (fileNames.size() == 0)
            {
                System.err.println("No input files found.\n");
                getopt.printUsage();
                return 1;
            }
            
            // Every setting is applied before convert, which receives the whole file list in one
            // call.
            Xliff2Converter converter = new Xliff2Converter();
            converter.setConfiguration(config);
            converter.setListener(new CommandLineListener());
            converter.setIgnoreSuccessfulConversion(ignoreSuccessfulConversion);
            converter.setParaPerPage(paraPerPage);
            converter.setVerbose(verbose);
            converter.convert(fileNames);
            return 0;
        }
        catch (UserAbortException ex)
        {
            // A user abort is reported briefly with status 2; any other Throwable, Errors
            // included, prints its stack trace and yields 1.
            System.err.println("Aborted.");
            return 2;
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            return 1;
        }
    }
}
