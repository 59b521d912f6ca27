package com.ibm.teamz.build.ant.zos.utils;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * Utility for the ISPF gateway
 * 
 * 
 */
@SuppressWarnings("nls")
public class ISPFGatewayUtil {

    private static final String OS_NAME = "os.name";
    private static final String Z_OS = "z/OS";
    private static final String TWO_AMPERSANDS = "&&";
    private static final String TWO_SLASHES = "//";
    private static final String APOSTROPHE = "'";
    public static final String SERVICE_ISPF = "ISPF";
    public static final String SERVICE_TSO = "TSO";
    public static final String SESSION_NONE = "NONE";
    public static final String SESSION_REUSE = "REUSE";
    private static final String EXTENSION_XML = ".xml";
    private static final String PREFIX_ISPFINPUT = "ispfinput";

    /**
     * Marker the script prints before its return code; getTranslatorReturnCode searches for it.
     */
    private static final String JAZZ_TRANSLATOR_RETURN_CODE = "JAZZ_TRANSLATOR_RETURN_CODE"; //$NON-NLS-1$

    /**
     * Initial list capacity only; lists grow as needed.
     */
    private static int DEFAULT_SIZE = 16;
    /**
     * Maximum length of a generated REXX line before it is split.
     */
    private static int MAX_CHARS = 255;
    /**
     * Maximum length of one instream data line.
     */
    private static int INSTREAM_CHAR_LIMIT = 80;



    /**
     * Generates a ISPF Gateway XML file given a tsoCommand, a method and a session
     * 
     * @param logIntf
     *            the logger for debug output
     * @param dir
     *            the folder where to place the generated files. this folder must be writable and will not removed
     * @param rexxScript
     *            the name of the REXX script data set
     * @param tsoCommand
     *            the TSO command to place in the XML file
     * @param service
     *            the method to encode in the XML file
     * @param session
     *            the session to encode in the XML file
     * @param allocationCmdList
     *            the allocation commands for the REXX script
     * @return the XML File generated
     * @throws TransformerFactoryConfigurationError
     * @throws Exception
     */
    public static File generateXmlFile(ILoggingInterface logIntf, File dir, String rexxScript, String tsoCommand, String service, String session,
            List<? extends Object> allocationCmdList) throws TransformerFactoryConfigurationError, Exception {
        return generateXmlFile(logIntf, dir, rexxScript, tsoCommand, service, session, allocationCmdList, false);
    }

    /**
     * Generates a ISPF Gateway XML file given a tsoCommand, a method and a session
     * 
     * @param logIntf
     *            the logger for debug output
     * @param dir
     *            the folder where to place the generated files. this folder must be writable and will not removed
     * @param rexxScript
     *            the name of the REXX script data set
     * @param tsoCommand
     *            the TSO command to place in the XML file
     * @param service
     *            the method to encode in the XML file
     * @param session
     *            the session to encode in the XML file
     * @param allocationCmdList
     *            the allocation commands for the REXX script
     * @param isMultiProcess
     *            a flag for indicating multiple concurrent processing
     * @return the XML File generated
     * @throws TransformerFactoryConfigurationError
     * @throws Exception
     */
    public static File generateXmlFile(ILoggingInterface logIntf, File dir, String rexxScript, String tsoCommand, String service, String session,
            List<? extends Object> allocationCmdList, boolean isMultiProcess) throws TransformerFactoryConfigurationError, Exception {
        // Under the ISPF service the exec is run through a TSO prefix. The data set name is
        // wrapped in apostrophes so TSO takes it as fully qualified.
        String command = (SERVICE_ISPF.equals(service) ? "TSO EXEC '" : "EXEC '") + saveRexxScript(logIntf, rexxScript, tsoCommand, allocationCmdList, isMultiProcess) + "'"; //$NON-NLS-1$ //$NON-NLS-2$

        // The XML file is created in dir and is never deleted here.
        File xml = File.createTempFile(PREFIX_ISPFINPUT, EXTENSION_XML, dir);
        String lines = getXmlString(service, session, command);
        logIntf.debug("ISPF Gateway Input XML file="); //$NON-NLS-1$
        logIntf.debug(lines);
        logIntf.debug("----"); //$NON-NLS-1$
        FileOutputStream fos = new FileOutputStream(xml);
        // Written in the JVM default charset.
        fos.write(lines.getBytes());
        fos.flush();
        fos.close();
        return xml;
    }

    /**
     * Builds the REXX script and, on z/OS, writes it to its data set
     * 
     * @param rexxScript
     *            the name of the REXX script data set
     * @param command
     *            the TSO command the script runs
     * @param allocationCmdList
     *            the allocation commands for the REXX script
     * @return the name of the REXX script data set
     * @throws Exception
     */
    private static String saveRexxScript(ILoggingInterface logIntf, String rexxScript, String command, List<? extends Object> allocationCmdList,
            boolean isMultiProcess) throws Exception {
        List<String> content = getRexxContent(command, allocationCmdList, isMultiProcess);
        String lines = ""; //$NON-NLS-1$
        for (String line : content) {
            lines += line + "\n"; //$NON-NLS-1$
        }
        logIntf.debug("REXX script="); //$NON-NLS-1$
        logIntf.debug(lines);
        logIntf.debug("----"); //$NON-NLS-1$

        // The script data set is written only when running on z/OS; elsewhere the script is only
        // logged and its name returned.
        if (Z_OS.equals(System.getProperty(OS_NAME))) {
            saveLines(logIntf, rexxScript, content);
        }
        return rexxScript;
    }

    /**
     * Wraps a data set name in apostrophes unless it is a temporary (&&) name
     * 
     * @param dsname
     *            the data set name
     * @return the quoted data set name
     */
    private static String buildSingleQuotedDsName(String dsname) {
        if (dsname != null && !dsname.startsWith(TWO_AMPERSANDS)) {
            return APOSTROPHE + dsname + APOSTROPHE;
        }
        return dsname;
    }

    /**
     * save the REXX lines to the REXX PDS
     * 
     * @param dsname
     *            the name of the PDS(E) REXX script
     * @param lines
     *            the lines to write into the script
     * @throws Exception
     */
    private static ZFile saveLines(ILoggingInterface logIntf, String dsname, List<String> lines) throws Exception {
        // The //' prefix makes ZFile treat the name as a data set name, e.g. //'USER.REXX(CMD)';
        // && names stay unquoted.
        String output = TWO_SLASHES + buildSingleQuotedDsName(dsname);

        boolean haveWritten = false;
        int tryCount = 0;
        ZFile zFileOut = null;
        do {
            try {
                // Record mode: each write below becomes one variable-length record.
                zFileOut = new ZFile(output, "wb,type=record,recfm=vb,lrecl=255,noseek"); //$NON-NLS-1$
                for (String line : lines) {
                    // Encoded in the default platform encoding of the system.
                    byte[] b = line.getBytes(ZUtil.getDefaultPlatformEncoding());
                    zFileOut.write(b, 0, b.length);
                    haveWritten = true;
                }
                zFileOut.flush();
                // A && temporary data set is left open and the open ZFile is returned; any other
                // data set is closed here.
                if (!dsname.startsWith(TWO_AMPERSANDS)) {
                    zFileOut.close();
                }
                break;
            } catch (ZFileException e) {
                // Retry only while nothing has been written yet: up to 10 retries 100 ms apart, so
                // 11 attempts in all. Once a record is written, or the retries are used up, the
                // ZFileException is rethrown.
                if (!haveWritten && tryCount++ < 10) {
                    logIntf.debug("Caught exception " + e.getMessage() + " while trying to write REXX script, waiting 100ms and trying again");
                } else {
                    throw e;
                }
                Thread.sleep(100);
            }
        } while (true);
        return zFileOut;
    }

    /**
     * prepare the XML string
     * 
     * 
     * @param service
     *            the ISPF gateway method
     * @param session
     *            the ISPF session
     * @param command
     *            the command to execute
     * @return the generated XML string
     * @throws TransformerConfigurationException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     * @throws UnsupportedEncodingException
     * @throws ParserConfigurationException
     */
    private static String getXmlString(String service, String session, String command) throws TransformerConfigurationException,
            TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
        String s = "<?xml version=\"1.0\"?>\n" //$NON-NLS-1$
                + "<ISPF-INPUT>\n" //$NON-NLS-1$
                + "<SERVICE-REQUEST>\n" + "<service>" + service + "</service>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "<session>" + session + "</session>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "<command>" + command + "</command>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "</SERVICE-REQUEST>\n" //$NON-NLS-1$
                + "</ISPF-INPUT>\n"; //$NON-NLS-1$
        return s;
    }

    /**
     * Splits a REXX line if needed
     * 
     * @param line
     *            the line to split
     * @return the split line
     */
    private static List<String> splitLine(String line) {
        List<String> l = new ArrayList<String>(DEFAULT_SIZE);
        return splitLine(l, line);
    }

    /**
     * Splits a REXX line if needed
     * 
     * @param l
     *            the current list of lines
     * @param line
     *            the line to split
     * @return the split line
     */
    private static List<String> splitLine(List<String> l, String line) {
        // A null line adds nothing.
        if (line == null) {
            return l;
        }
        // Lines shorter than MAX_CHARS are kept whole; this also ends the recursion.
        if (line.length() < MAX_CHARS) {
            l.add(line);
            return l;
        }
        StringBuffer sb = new StringBuffer(line);
        boolean inString = false;
        for (int i = 0, counter = 0, length = line.length(); i < length; i++) {
            char c = sb.charAt(i);
            counter++;
            // Cut when the count reaches MAX_CHARS - 4, at index 250, leaving room for the
            // continuation "||, so a piece is at most 254 characters. Example: a 300-character
            // line without quotes gives 250 characters plus ||, and then the 50 remaining
            // characters, which are kept whole.
            if (counter >= MAX_CHARS - 4) {
                String s = sb.substring(0, i), s2 = sb.substring(i);
                // Inside a double-quoted string, the literal is closed before the continuation and
                // reopened at the start of the next piece. If the cut falls on the closing quote
                // itself, that quote is dropped from the remainder instead.
                if (inString) {
                    if (c == '"') {
                        s += "\"||,"; //$NON-NLS-1$
                        s2 = s2.substring(1);
                    } else {
                        s += "\"||,"; //$NON-NLS-1$
                        s2 = "\"" + s2; //$NON-NLS-1$
                    }
                } else {
                    s += "||,"; //$NON-NLS-1$
                }
                l.add(s);
                return splitLine(l, s2);
            }
            // Only double quotes toggle the string state; apostrophes are not tracked.
            if (c == '"') {
                inString = !inString;
            }
        }
        return l;
    }

    private static void addLine(List<String> list, String line) {
        if (line != null) {
            // Only lines longer than MAX_CHARS are split.
            if (line.length() > MAX_CHARS) {
                List<String> lines = splitLine(line);
                for (String aline : lines) {
                    list.add(aline);
                }
                return;
            }
            list.add(line);
        }
    }

    /**
     * 
     * Get the REXX script content for running the tso command
     * 
     * @param command
     *            the tso command to run
     * @param allocationCmdList
     *            the query/allocate commands to Encode in the REXX script
     * @param isMultiProcess
     *            a flag for indicating multiple concurrent processing
     * @return the script REXX lines
     */
    private static List<String> getRexxContent(String command, List<? extends Object> allocationCmdList, boolean isMultiProcess) {
        List<String> l = new ArrayList<String>(DEFAULT_SIZE);
        addLine(l, "/* REXX */"); //$NON-NLS-1$
        addLine(l, "Signal on failure"); //$NON-NLS-1$
        // Every dd is freed first, so the allocations below do not fail on a dd that is already
        // allocated.
        for (Object o : allocationCmdList) {
            AllocInfo s = getAllocInfo(o);
            if (s.getDdName() != null) {
                addLine(l, "Call BPXWDYN(\"free dd(" + s.getDdName() + ")\")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        for (Object o : allocationCmdList) {
            AllocInfo s = getAllocInfo(o);
            // Instream entries are allocated with the NEW command and written from the stem dd.1
            // to dd.n. dd.0 holds the count, and apostrophes are doubled inside the quoted values.
            if (s.getInstreamData() != null) {
                addLine(l, "rc = BPXWDYN(\"" + s.getNewCommand() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
                addLine(l, s.getDdName() + ".0 = " + s.getInstreamData().length); //$NON-NLS-1$;
                for (int i = 0; i < s.getInstreamData().length; i++) {
                    // Exactly 80 characters is allowed. A longer line rejects the whole script
                    // before anything is saved.
                    if (s.getInstreamData()[i].length() > INSTREAM_CHAR_LIMIT) {
                        throw new IllegalArgumentException("Instream data line longer than 80 characters"); //$NON-NLS-1$
                    }
                    addLine(l, s.getDdName() + "." + (i + 1) + " = '" + s.getInstreamData()[i].replace("'", "''") + "'"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                }
                addLine(l, "\"EXECIO * DISKW " + s.getDdName() + " (STEM " + s.getDdName() + ". FINIS)\""); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (s.getDataSetName() != null && !s.getDataSetName().startsWith(TWO_AMPERSANDS)) { 
                // If the SHR and NEW commands are identical, one attempt is made. Otherwise SHR is
                // tried first and NEW only if it fails.
                if (s.getShrCommand() != null && s.getShrCommand().equals(s.getNewCommand())) {
                    addLine(l, "rc = BPXWDYN(\"" + s.getShrCommand() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$                    
                } else {
                    addLine(l, "rc = BPXWDYN(\"" + s.getShrCommand() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
                    addLine(l, "if rc /= 0 then"); //$NON-NLS-1$
                    addLine(l, "Do"); //$NON-NLS-1$
                    addLine(l, "   rc = BPXWDYN(\"" + s.getNewCommand() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
                    // With concurrent processes, a failed NEW allocation gets one more SHR
                    // attempt, for when another process created the data set between the two
                    // tries.
                    if (isMultiProcess) {
                        addLine(l, "   if rc /= 0 then"); //$NON-NLS-1$
                        addLine(l, "   Do"); //$NON-NLS-1$
                        addLine(l, "      rc = BPXWDYN(\"" + s.getShrCommand() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
                        addLine(l, "   End"); //$NON-NLS-1$
                    }
                    addLine(l, "End"); //$NON-NLS-1$
                }
            } else {
                addLine(l, "rc = BPXWDYN(\"" + s.getNewCommand() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // An allocation failure is only reported; the script goes on and runs the command.
            addLine(l, "If rc /= 0 Then"); //$NON-NLS-1$
            addLine(l, "Do"); //$NON-NLS-1$
            addLine(l, "  Say 'failure in allocating dd(" + s.getDdName() + ") reason ' rc"); //$NON-NLS-1$ //$NON-NLS-2$
            addLine(l, "End"); //$NON-NLS-1$
        }
        // The command is sent in double quotes, so REXX passes it to the host environment as one
        // string.
        addLine(l, "\"" + command + "\""); //$NON-NLS-1$ //$NON-NLS-2$  
        // Signal on failure jumps here when the command raises the failure condition. A normal run
        // also falls through to this label, so the return code is always printed and every dd is
        // freed.
        addLine(l, "FAILURE:"); //$NON-NLS-1$
        // getTranslatorReturnCode reads this line back from the gateway output and takes the text
        // after the last space as the return code.
        addLine(l, "Say \"" + JAZZ_TRANSLATOR_RETURN_CODE + " =\" rc"); //$NON-NLS-1$ //$NON-NLS-2$
        for (Object o : allocationCmdList) {
            AllocInfo s = getAllocInfo(o);
            if (s.getDdName() != null) {
                addLine(l, "Call BPXWDYN(\"free dd(" + s.getDdName() + ")\")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        addLine(l, "Return rc"); //$NON-NLS-1$
        return l;
    }

    /**
     * Converts an object to an allocation instance
     * 
     * @param obj
     *            the object to convert
     * @return the allocation instance
     */
    private static AllocInfo getAllocInfo(Object obj) {
        // Entries must be AllocInfo or String[]; null or any other type throws
        // IllegalArgumentException.
        if (obj == null) {
            throw new IllegalArgumentException();
        }
        if (obj instanceof AllocInfo) {
            return (AllocInfo) obj;
        }
        // String[] layout: [0] dd name, [1] allocation command, [2..] instream lines. Shorter
        // arrays leave the missing parts null.
        if (obj instanceof String[]) {
            String[] s = (String[]) obj;
            String dd = null;
            String cmd = null;
            String[] instream = null;
            if (s.length > 0) {
                dd = s[0];
            }
            if (s.length > 1) {
                cmd = s[1];
            }
            if (s.length > 2) {
                instream = Arrays.copyOfRange(s, 2, s.length);
            }
            return new AllocInfo(dd, null, true, cmd, null, false, instream);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Get the REXX script return code
     * 
     * @param f
     *            the ISPF Gateway file
     * @return the REXX return code; 8 by default
     * @throws IOException
     */
    public static int getTranslatorReturnCode(File f) throws IOException {
        // 8 is returned when no return-code line is found.
        int rc = 8;
        BufferedReader reader = new BufferedReader(new FileReader(f), 1024);
        try {
            String s;
            boolean ispf = false;
            while ((s = reader.readLine()) != null) {
                // The return code is searched for only after an <ISPF> or <TSO> start tag; earlier
                // lines are ignored.
                if (ispf == false && (s.indexOf("<ISPF>") >= 0 || s.indexOf("<TSO>") >= 0)) { //$NON-NLS-1$ //$NON-NLS-2$
                    ispf = true;
                } else if (ispf) {
                    if (s.indexOf(JAZZ_TRANSLATOR_RETURN_CODE) >= 0) {
                        int i = s.lastIndexOf(' ');
                        s = s.substring(i + 1);
                        // A value that is not an integer throws NumberFormatException to the
                        // caller.
                        rc = Integer.parseInt(s);
                        break;
                    } else if (ispf == false && (s.indexOf("</ISPF>") >= 0 || s.indexOf("</TSO>") >= 0)) { //$NON-NLS-1$ //$NON-NLS-2$
                        ispf = false;
                        break;
                    }
                }
            }
        }

        finally {
            try {
                reader.close();
            }

            catch (IOException ioe) {
                // A failure to close is printed and does not replace the result or an earlier
                // exception.
                ioe.printStackTrace();
            }
        }

        return rc;
    }
}
