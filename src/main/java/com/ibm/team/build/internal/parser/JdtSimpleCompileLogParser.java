package com.ibm.team.build.internal.parser;

import com.ibm.team.build.internal.common.helper.FileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * This class is used to parse compiler error and warning logs, counting and
 * collecting the reported errors and warnings.
 */
public class JdtSimpleCompileLogParser {

    /**
     * Entries are rejoined with the platform separator, whatever separator the log used.
     */
    private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
    private int fErrorCount;
    private int fWarningCount;
    /**
     * Empty rather than null, so the getters return "" before parse is called.
     */
    private String fErrors = ""; //$NON-NLS-1$
    private String fWarnings = ""; //$NON-NLS-1$
    private String fFilePath;

    /**
     * Constructor for a Javac Error/Warning log file parser.
     * 
     * @param filePath
     *          The path of the file which is being parsed.
     */
    public JdtSimpleCompileLogParser(String filePath) {
        this.fFilePath = filePath;
    }

    /**
     * Parses the Javac Error/Warning File.
     * 
     * @throws IOException
     */
    public void parse() throws IOException {
        // The whole file is read into memory before scanning.
        String contents = FileHelper.fileToString(fFilePath);
        parseErrorsAndWarnings(contents);
    }

    public int getErrorCount() {
        return fErrorCount;
    }

    public String getErrors() {
        return fErrors;
    }

    public int getWarningCount() {
        return fWarningCount;
    }

    public String getWarnings() {
        return fWarnings;
    }

    /**
     * Uses <code>BufferedReader</code> to read contents from the resource and
     * then parse the contents to extract information about the errors and
     * warnings.
     */
    protected void parseErrorsAndWarnings(String contents) throws IOException {

        BufferedReader reader = null;

        try {
            // Results are built in locals and copied to the fields only after the whole log is
            // scanned. If an exception occurs, the previous results are kept.
            int warningCount = 0;
            int errorCount = 0;
            StringBuffer warnings = new StringBuffer();
            StringBuffer errors = new StringBuffer();

            reader = new BufferedReader(new StringReader(contents));
            String line = reader.readLine();

            while (line != null) {
                // An entry starts at any line containing this text, e.g. "1. WARNING in ...". The
                // warning check comes first, so a line holding both markers counts as a warning.
                if (lineContains(line, ". WARNING in")) { //$NON-NLS-1$
                    warningCount++;
                    warnings.append(line);
                    warnings.append(NEW_LINE);
                    line = reader.readLine();
                    // The entry runs until a line that is exactly ten dashes. A line with
                    // surrounding spaces does not end it.
                    while (line != null && !line.equals("----------")) { //$NON-NLS-1$
                        warnings.append(line);
                        warnings.append(NEW_LINE);
                        line = reader.readLine();
                    }
                    // If the log ends before a closing line, the entry is kept without one.
                    if (line != null && line.equals("----------")) { //$NON-NLS-1$
                        /* pick up the last line marking the end of the warning data */
                        warnings.append(line);
                        warnings.append(NEW_LINE);
                    }
                } else if (lineContains(line, ". ERROR in")) { //$NON-NLS-1$
                    errorCount++;
                    errors.append(line);
                    errors.append(NEW_LINE);
                    line = reader.readLine();
                    while (line != null && !line.equals("----------")) { //$NON-NLS-1$
                        errors.append(line);
                        errors.append(NEW_LINE);
                        line = reader.readLine();
                    }
                    if (line != null && line.equals("----------")) { //$NON-NLS-1$
                        /* pick up the last line marking the end of the error data */
                        errors.append(line);
                        errors.append(NEW_LINE);
                    }
                }
                // Moves past the closing line, so that line is never examined as the start of a
                // new entry.
                line = reader.readLine();
            }

            fErrorCount = errorCount;
            fWarningCount = warningCount;
            fErrors = errors.toString();
            fWarnings = warnings.toString();

        } finally {
            // Ensure that the reader is closed in case of
            // exception
            try {
                // A failure to close is ignored, so it cannot replace an exception already thrown.
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * True if the text occurs anywhere in the line.
     */
    private boolean lineContains(String line, String subString) {
        if (line.indexOf(subString) >= 0) return true;
        return false;
    }
}
