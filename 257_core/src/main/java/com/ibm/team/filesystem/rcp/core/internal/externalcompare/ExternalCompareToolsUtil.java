package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A utility class used by the external compare tool extension points
 */
public class ExternalCompareToolsUtil {
    
    /**
     * Read once at class load. Setting the system property to true prints trace lines to standard
     * output.
     */
    private static final boolean TRACE = (Boolean.parseBoolean(System.getProperty("jazz.scm.externalCompare.trace", Boolean.toString(false)))); //$NON-NLS-1$

    /**
     * Every running tool thread and refresh poller is registered here so that stopAllThreads can
     * reach it.
     */
    protected static ArrayList<MonitorThread> monitorThreads = new ArrayList<MonitorThread>();
    protected static ArrayList<RefreshMonitorThread> refreshThreads = new ArrayList<RefreshMonitorThread>();

    /**
     * Copy the contents of inStream into a file.
     * 
     * @param inStream the data to write to the output file
     * @param encoding the encoding used to read the input stream
     * @param outputFile the file to write the data to
     * @param monitor a monitor to show progress, may be {@code null}
     * @throws IOException
     * @throws FileSystemClientException
     * @throws IllegalArgumentException if {@code inStream} or {@code outputFile} are {@code null}.
     */
    public static void writeFileFromStream(InputStream inStream, String encoding, File outputFile, IProgressMonitor monitor) throws IOException, FileSystemClientException {
        if (inStream == null || outputFile == null)
            throw new IllegalArgumentException();

        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        BufferedReader reader = null;
        BufferedWriter fileWriter = null;
        try {
            // available() only counts what can be read without blocking, so the total work may be
            // 0 or smaller than the real size.
            monitor.beginTask(Messages.ExternalCompareToolsUtil_0, inStream.available());
            int numRead = 0;
            char[] buffer = new char[2048];

            // The output file is truncated, not appended to. The text is decoded with encoding but
            // written with FileWriter's platform default charset.
            fileWriter = new BufferedWriter(new FileWriter(outputFile, false));
            reader = new BufferedReader(new InputStreamReader(inStream, encoding));

            while ((numRead = reader.read(buffer)) != -1) {
                monitor.worked(numRead);
                fileWriter.write(buffer, 0, numRead);
                monitor.worked(numRead);
            }
        } finally {
            monitor.done();
            // The writer is closed before the reader, and the reader is closed even if that fails.
            // An exception from either close replaces any exception thrown in the body, and a
            // reader failure replaces a writer failure.
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(
                        IStatus.ERROR, 0, "Error closing BufferedWriter", e)); //$NON-NLS-1$
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        throw new FileSystemClientException(FileSystemStatus.getStatusFor(
                                IStatus.ERROR, 0, "Error closing BufferedReader", e)); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Executes a compare tool.
     * 
     * @param commands   A String array of the command to exec
     * @param tempDirs   The temp directories to delete when finished
     * @param deleteDirectories whether the temp directories are deleted when the tool exits
     * @throws RuntimeException a runtime exception that describes the problem.
     */
    public static void exec(final String[] commands, final File[] tempDirs, final boolean deleteDirectories) throws RuntimeException {

        if (commands == null || commands.equals("")) { //$NON-NLS-1$
            return;
        }

        // The tool runs on its own thread so the caller returns at once.
        MonitorThread execThread = new MonitorThread(Messages.ExternalCompareToolsUtil_1) {
            public void run() {
                try {
                    TRACE("ExternalCompareToolExec MonitorThread started"); //$NON-NLS-1$

                    Process compareProcess = Runtime.getRuntime().exec(commands);
                    // Interrupting this thread only ends the wait. The external process is not
                    // destroyed here and keeps running, but the finally block still deletes the
                    // temp directories.
                    compareProcess.waitFor();
                } catch (InterruptedException interruptEx) {
                    // ignore
                } catch (Exception e) {
                    StatusUtil.log(this, e);
                } finally {
                    // All access to monitorThreads and refreshThreads is synchronized on the list
                    // itself. stopAllThreads iterates under the same lock, so a thread removing
                    // itself here waits until that iteration is finished.
                    synchronized (monitorThreads) {
                        monitorThreads.remove(this);
                    }
                    //Delete the temporary directories
                    if (deleteDirectories) {
                        // tempDirs is only read when deleteDirectories is true. Null entries and
                        // directories that are already gone are skipped.
                        for (int i = 0; i < tempDirs.length; i++) {
                            File tempDirectory = tempDirs[i];
                            if (tempDirectory != null && tempDirectory.exists()) {
                                if (deleteDirectory(tempDirectory)) {
                                    TRACE("Deleted the directory located at: " + tempDirectory.getAbsolutePath()); //$NON-NLS-1$
                                } else {
                                    TRACE("Could not deleted the directory located at: " + tempDirectory.getAbsolutePath()); //$NON-NLS-1$
                                }
                            }
                        }
                    }

                    TRACE("ExternalCompareToolExec MonitorThread stopped"); //$NON-NLS-1$
                }
            }
        };

        execThread.start();
        synchronized (monitorThreads) {
            monitorThreads.add(execThread);
        }
    }

    /**
     * Executes a compare tool and refreshes the changes on the provided resource
     * when the compare tool is completed
     * 
     * @param commands A String array of the command to exec
     * @param shareable  the Shareable Object that we will need to "refresh" after the compare tool has run
     * @throws RuntimeException a runtime exception
     */
    public static void execAndRefresh(final String[] commands, final IShareable shareable, final File[] tempDirs, final boolean deleteDirectories) throws RuntimeException {

        if (commands == null || commands.equals("")) { //$NON-NLS-1$
            return;
        }

        // The poller watches the local file at the shareable's full path. Its baseline length and
        // timestamp are taken in the constructor, before the tool starts.
        final File fLocalFile = new File(shareable.getFullPath().toOSString());
        final RefreshMonitorThread refreshResourceThread = new RefreshMonitorThread(
                "RefreshMonitor", fLocalFile, shareable); //$NON-NLS-1$

        //Spawn a thread that monitors the resource for changes - this thread is stopped by the exec thread below
        refreshResourceThread.start();

        synchronized (refreshThreads) {
            refreshThreads.add(refreshResourceThread);
        }

        MonitorThread execThread = new MonitorThread("ExternalCompareToolExec") { //$NON-NLS-1$
            public void run() {
                try {
                    TRACE("ExternalCompareToolExec MonitorThread started"); //$NON-NLS-1$

                    Process compareProcess = Runtime.getRuntime().exec(commands);
                    compareProcess.waitFor();
                } catch (InterruptedException interruptEx) {
                    //ignore
                } catch (Exception e) {
                    StatusUtil.log(this, e);
                } finally {
                    // Dispose first so the poller stops, then refresh once more so that a save
                    // made after the last poll, before the tool exited, is still picked up.
                    // Refresh failures here are swallowed so that the cleanup below still runs.
                    refreshResourceThread.dispose();
                    TRACE("ExternalCompareToolExec stopped"); //$NON-NLS-1$
                    try {
                        refresh(shareable, new NullProgressMonitor());
                    } catch (FileSystemClientException fsce) {
                        // ignore
                    }
                    synchronized (monitorThreads) {
                        monitorThreads.remove(this);
                    }
                    //Delete the temporary directories
                    if (deleteDirectories) {
                        for (int i = 0; i < tempDirs.length; i++) {
                            File tempDirectory = tempDirs[i];
                            if (tempDirectory != null && tempDirectory.exists()) {
                                if (deleteDirectory(tempDirectory)) {
                                    TRACE("Deleted the directory located at: " + tempDirectory.getAbsolutePath()); //$NON-NLS-1$
                                } else {
                                    TRACE("Could not deleted the directory located at: " + tempDirectory.getAbsolutePath()); //$NON-NLS-1$
                                }
                            }
                        }
                    }

                    TRACE("MonitorThread stopped"); //$NON-NLS-1$
                }
            }
        };

        execThread.start();   //Start the thread that runs the compare tool
        synchronized (monitorThreads) {
            monitorThreads.add(execThread);
        }
    }

    public static void stopAllThreads() {
        if (monitorThreads != null) {
            synchronized (monitorThreads) {
                Iterator<MonitorThread> iter = monitorThreads.iterator();
                while (iter.hasNext()) {
                    MonitorThread thread = iter.next();
                    try {
                        // This only ends the thread's wait on the process, as in exec.
                        thread.interrupt();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }

        if (refreshThreads != null) {
            synchronized (refreshThreads) {
                Iterator<RefreshMonitorThread> iter = refreshThreads.iterator();
                while (iter.hasNext()) {
                    RefreshMonitorThread thread = iter.next();
                    try {
                        // dispose ends the poll loop at its next check, and interrupt wakes a
                        // thread sleeping in the 100 ms wait, which then exits through the
                        // InterruptedException handler.
                        thread.dispose();
                        thread.interrupt();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
    }

    /**
     * A thread that runs an external compare tool and waits for it to exit
     */
    private static class MonitorThread extends Thread {
        public MonitorThread() {
            super();
        }

        public MonitorThread(String threadName) {
            super(threadName);
        }

        public synchronized void start() {
            super.start();
        }
    }

    private static class RefreshMonitorThread extends Thread {

        private File file;
        private IShareable shareable;
        protected boolean dispose = false;
        private long lastMod;
        private long length;
        private Object sync = new Object();

        public RefreshMonitorThread(String name, File openFromRepo, IShareable shareable) {
            this.file = openFromRepo;
            this.shareable = shareable;
            if (file != null && file.exists()) {
                lastMod = file.lastModified();
                length = file.length();
            }
        }

        public void dispose() {
            // The flag is read and written under sync so the polling thread sees a dispose made
            // from another thread.
            synchronized (sync) {
                dispose = true;
            }
        }

        public synchronized void start() {
            synchronized (sync) {
                // Starting clears the dispose flag, so a dispose issued before start has no
                // effect.
                dispose = false;
            }
            super.start();
        }

        public boolean toBeDisposed() {
            synchronized (sync) {
                return dispose;
            }
        }

        public void run() {
            try {
                // If the file does not exist when the thread starts, the thread exits at once and
                // no refreshes are made while the tool runs.
                if (file != null && file.exists()) {
                    TRACE("RefreshResourceMonitorThread started on resource: " + file.getAbsolutePath()); //$NON-NLS-1$
                    do {
                        // Polls every 100 ms. Any difference in last-modified time or length from
                        // the last seen values counts as a change and triggers one refresh.
                        Thread.sleep(100);
                        if (file.exists()) {
                            if (file.lastModified() != lastMod || file.length() != length) {
                                lastMod = file.lastModified();
                                length = file.length();
                                // A refresh failure leaves the loop through the catch below, which
                                // logs it and ends monitoring.
                                refresh(shareable, new NullProgressMonitor());
                            }
                        }
                    } while (!toBeDisposed());
                }
                TRACE("RefreshResourceMonitorThread stopped on resource: " + file.getAbsolutePath()); //$NON-NLS-1$
            } catch (InterruptedException e) {
                // ignore the interrupt
            } catch (Exception e) {
                StatusUtil.log(this, e);
            } finally {
                synchronized (refreshThreads) {
                    refreshThreads.remove(this);
                }
            }
        }
    }

    private static void refresh(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
        LocalChangeManager.getInstance().refreshChanges(shareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, monitor);
    }

    /*
     * This function will add quotes to a string
     * 
     *  For example, if normalString = saucepan, this function will return "saucepan"
     *  
     *  If normalString is null, this function will return "null" in quotes
     */
    public static String addQuotes(String normalString) {
        // Embedded double quotes are not escaped, so createCommandArray would end the quoted
        // argument at the first one.
        return "\"" + normalString + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Get the correct command prefix for the command line options depending
     * what platform this plugin is running on
     * 
     * @return "/" if running on Windows, "-" otherwise.
     */
    public static final String getCmdLineParameterPrefix() {
        if (isMSWindows()) {
            return "/"; //$NON-NLS-1$
        } else {
            return "-"; //$NON-NLS-1$        
        }
    }

    /**
     * Is this plugin running on an MS Windows OS?
     * 
     * @return boolean  true if we are on MS Windows, false otherwise
     */
    public static boolean isMSWindows() {
        boolean isMSWindows = false;
        // Matches any os.name that contains windows in any letter case. A missing property counts
        // as not Windows.
        String os = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
        if (os.indexOf("windows") != -1) { //$NON-NLS-1$
            isMSWindows = true;
        }

        return isMSWindows;
    }

    public static File getBaseTempDirectory() throws FileSystemClientException {
        // The JVM temp directory is created if it is missing, and failing to create it is an
        // error.
        File tempDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
        if (!tempDir.exists()) {
            boolean success = tempDir.mkdirs();
            if (!success) {
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(
                        IStatus.ERROR, 0, NLS.bind(Messages.ExternalCompareToolsUtil_3, tempDir.getAbsolutePath()), null));
            }
        }
        return tempDir;
    }

    public static String getNewTempDirectoryPath() throws FileSystemClientException {
        File baseDirectory = getBaseTempDirectory();

        File uniqueDirectory = null;
        // Tries up to 99,999 random names under the base temp directory. A name that already
        // exists is skipped, but a failed mkdirs throws at once instead of trying another name.
        for (int i = 1; i < 100000; i++) {
            uniqueDirectory = new File(baseDirectory.getAbsolutePath() + File.separator + "RTC" + UUID.generate().getUuidValue()); //$NON-NLS-1$                  
            if (!uniqueDirectory.exists()) {
                boolean success = uniqueDirectory.mkdirs();
                if (!success) {
                    throw new FileSystemClientException(FileSystemStatus.getStatusFor(
                            IStatus.ERROR, 0, NLS.bind(Messages.ExternalCompareToolsUtil_3, uniqueDirectory.getAbsolutePath()), null));
                }
                // deleteOnExit only removes the directory at JVM exit if it is empty by then.
                uniqueDirectory.deleteOnExit();
                break;
            }
        }

        if (!uniqueDirectory.exists()) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(
                    IStatus.ERROR, 0, NLS.bind(Messages.ExternalCompareToolsUtil_4, baseDirectory.getAbsolutePath()), null));
        }

        // The trailing separator lets callers append a file name directly.
        return uniqueDirectory.getAbsolutePath() + File.separator;
    }

    /**
     * Delete entire contents of a directory
     * 
     * @param    The directory to delete
     * @return   true if directories deleted, and false if directories could not be deleted
     */
    public static boolean deleteDirectory(File dir) {

        // delete succeeds for files and empty directories. Only when it fails and the path still
        // exists are the children removed depth first and the delete retried. Deletion stops at
        // the first child that cannot be removed and leaves the rest in place. A path that does
        // not exist counts as deleted.
        if (!dir.delete() && dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDirectory(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            // The directory is now empty so delete it
            return dir.delete();
        }

        // The directory has been deleted
        return true;
    }

    /*
     * Build the command array for the external Two Way Compare Tool based on the provided information
     * 
     * @param command                 The raw command that will be spawned for the compare tool
     *                                Example: -commandLineKey_File1Title-=${file1Title} -commandLineKey_File2Title-=Sandbox:BranchDescription
     * @param localFilePath           The path where the local file is located
     * @param localLabel              The Base Line of the change
     * @param remoteFilePath          The path where the remote file is located
     * @param remoteLabel             The 2 Way Compare identifier
     */
    public static String[] get2WayCommand(String command, String localFilePath, String localLabel, String remoteFilePath, String remoteLabel) {
        // Only the four file1 and file2 placeholders are filled here; any ancestor or merge
        // placeholder is left as written.
        Map<String, String> variables = getVariables(localFilePath, localLabel, remoteFilePath, remoteLabel, null, null, null, null);
        return createCommandArray(command, variables);
    }

    /*
     * Build the command array for the external Three Way Merge Tool based on the provided information
     * 
     * @param command                 The raw command that will be spawned for the compare tool
     *                                Example: -commandLineKey_File1Title-=${file1Title} -commandLineKey_File2Title-=Sandbox:BranchDescription
     * @param localFilePath           The path where the local file is located
     * @param localLabel              The local identifier for the compare
     * @param remoteFilePath          The path where the remote file is located
     * @param remoteLabel             The remote identifier for the compare
     * @param ancestorFilePath        The path where the base file is located
     * @param ancestorLabel           The base identifier for the compare
     * @param mergeFilePath           The path of the merge
     * @param mergeLabel              The label of the merge
     */
    public static String[] get3WayCommand(String command, String localFilePath, String localLabel, String remoteFilePath, String remoteLabel, String ancestorFilePath, String ancestorLabel, String mergeFilePath, String mergeLabel) {
        Map<String, String> variables = getVariables(localFilePath, localLabel, remoteFilePath, remoteLabel, ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);
        return createCommandArray(command, variables);
    }

    private static Map<String, String> getVariables(String localFilePath, String localLabel, String remoteFilePath, String remoteLabel, String ancestorFilePath, String ancestorLabel, String mergeFilePath, String mergeLabel) {
        // Each backslash in a value is doubled because replaceAll treats a backslash in the
        // replacement text as an escape, and the later substitution halves it again. For example
        // C:\tmp\a is stored as C:\\tmp\\a and ends up in the argument as C:\tmp\a. The keys are
        // wrapped in Pattern.quote so that $, { and } in a placeholder match literally.
        String backslash2 = "\\\\"; //$NON-NLS-1$
        String backslash4 = backslash2 + backslash2;

        Map<String, String> variables = new HashMap<String, String>(8);
        variables.put(Pattern.quote("${file1Path}"), localFilePath.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
        variables.put(Pattern.quote("${file1Title}"), localLabel.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
        variables.put(Pattern.quote("${file2Path}"), remoteFilePath.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
        variables.put(Pattern.quote("${file2Title}"), remoteLabel.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
        // The ancestor and merge placeholders are only defined when ancestorFilePath is non-null,
        // and then ancestorLabel, mergeFilePath and mergeLabel must be non-null too. The four
        // file1 and file2 values must always be non-null.
        if (ancestorFilePath != null) {
            variables.put(Pattern.quote("${ancestorFilePath}"), ancestorFilePath.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
            variables.put(Pattern.quote("${ancestorFileTitle}"), ancestorLabel.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
            variables.put(Pattern.quote("${mergeFilePath}"), mergeFilePath.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
            variables.put(Pattern.quote("${mergeFileTitle}"), mergeLabel.replaceAll(backslash2, backslash4)); //$NON-NLS-1$
        }
        return variables;
    }

    private static String[] createCommandArray(String command, Map<String, String> variables) {
        // The command is split before the placeholders are substituted, so a path or label with
        // spaces or quotes stays inside the one argument that held its placeholder. For example
        // "${file1Path}" with C:\My Files\a.txt gives a single argument.
        String[] commandArray = createCommandArray(command);
        return replaceVariables(commandArray, variables);
    }

    private static String[] replaceVariables(String[] commandArray, Map<String, String> variables) {

        for (int j = 0; j < commandArray.length; j++) {
            for (Map.Entry<String, String> entry : variables.entrySet()) {
                commandArray[j] = commandArray[j].replaceAll(entry.getKey(), entry.getValue()); // replaces all instances
            }
        }

        // return the array that was created
        return commandArray;
    }

    /**
     * Split the command into its parameters, honouring double quotes and backslash escapes
     * @param cmd The command to parse
     * @return An array of the parameters
     */
    public static String[] createCommandArray(String cmd) {
        // states
        final int START = 0; // outside of any double quoted parameter
        final int INSIDEPARAM = 1; // we encounter a double quote, we are now inside double quote
        final int PENDINGINSIDEPARAM = 2; // we encounter a backslash inside a double quote: it may escape the next char
        // the i+1 char possible values are {", \, whitespace}
        final int END = 3; // get out of a param, wait for whitespace or EOL
        final int PENDINGEND = 4; // we encounter a backslash after a closing double quote: it may escape the next char

        // For example, a "b c" d gives [a, b c, d] and "x"y gives [xy]. Inside quotes \" gives "
        // and \\ gives \, and any other backslash is kept along with the next char. A token is
        // only emitted at whitespace or at the end of input, so text glued to a quoted part joins
        // the same argument.
        int currentState = START;

        StringBuffer currentToken = new StringBuffer(100);

        List<String> params = new LinkedList<String>();

        for (int i = 0, commandStringLength = cmd.length(); i < commandStringLength; i++) {
            char curChar = cmd.charAt(i);
            if (Character.isWhitespace(curChar)) {
                if (currentState == START) {
                    if (currentToken.length() > 0) {
                        params.add(currentToken.toString());
                        currentToken.setLength(0);
                    }
                } else if (currentState == END) {
                    // A closed quote always emits its token, even an empty one, so "" followed by
                    // whitespace gives an empty argument.
                    params.add(currentToken.toString());
                    currentToken.setLength(0);
                    currentState = START;
                } else if (currentState == PENDINGEND) { // ending double quote was possible the end of a context, now with a whitespace we are sure, we just reach the end of the context, unstack the char
                    // A backslash after a closing quote that is followed by whitespace is kept
                    // literally, so "a"\ b gives [a\, b].
                    currentToken.append('\\');
                    params.add(currentToken.toString());
                    currentToken.setLength(0);
                    currentState = START;
                } else if (currentState == PENDINGINSIDEPARAM) {
                    currentState = INSIDEPARAM;
                    currentToken.append('\\');
                    currentToken.append(curChar);
                } else if (currentState == INSIDEPARAM) {
                    currentToken.append(curChar);
                }
            } else if (curChar == '\\') {
                if (currentState == START) {
                    // Outside quotes only \" and \\ are escapes, giving " and \. Before any other
                    // non-space char both the backslash and the char are kept.
                    i++; // consume the char only to check the next one
                    if (i >= commandStringLength) {
                        // this is the last char \, unstack it and return
                        currentToken.append('\\');
                        // The state is still START, so the token holding this trailing backslash
                        // is added after the loop.
                        break;
                    }
                    char nextChar = cmd.charAt(i);
                    // this is an escaped char only if it is an escaped double quote \", an escaped \\ or outside a string an escaped space '\ '
                    // in the other case, we push \ and re-use the next char we just consume only for testing
                    if (nextChar == '\"' || nextChar == '\\') {
                        currentToken.append(nextChar);
                    } else {
                        if (Character.isWhitespace(nextChar)) {
                            currentToken.append(curChar);
                            // spaces aren't escaped :
                            // cd c:\Program\ files\IBM\
                            // the java parameter is cd
                            // the second is c:\Program\
                            // the third is files\IBM\
                            i--; // unstack and return to a char currentState (replay this char)
                        } else {
                            currentToken.append(curChar);
                            currentToken.append(nextChar);
                        }
                    }
                } else if (currentState == INSIDEPARAM) {
                    currentState = PENDINGINSIDEPARAM;
                } else if (currentState == PENDINGINSIDEPARAM) {
                    currentToken.append('\\');
                    currentState = INSIDEPARAM;
                } else if (currentState == END) {
                    currentState = PENDINGEND;
                } else if (currentState == PENDINGEND) {
                    currentToken.append('\\');
                    currentState = END;
                }
            } else if (curChar == '\"') {
                if (currentState == START) {
                    currentState = INSIDEPARAM;
                } else if (currentState == INSIDEPARAM) {
                    // The closing quote does not end the token, and text up to the next whitespace
                    // is appended to it.
                    currentState = END;
                } else if (currentState == END) {                           // an ending double quote not followed by a whitespace, i.e. "Program files"IBM is ignored and we stay in END context
                } else if (currentState == PENDINGEND) {                    // an escaped double quote after a closing double quote is kept as a literal double quote
                    currentToken.append('"');
                    currentState = END;
                } else if (currentState == PENDINGINSIDEPARAM) {            // an escaped double quote inside a double quote is kept as a literal double quote
                    currentToken.append('"');
                    currentState = INSIDEPARAM;
                }
            } else {
                if (currentState == PENDINGINSIDEPARAM) {
                    currentToken.append('\\');
                    currentState = INSIDEPARAM;
                } else if (currentState == PENDINGEND) {
                    currentToken.append('\\');
                    currentState = END;
                }
                currentToken.append(curChar);
            }
        }

        // An unclosed quote still yields its token, even an empty one, so a trailing lone " gives
        // an empty argument.
        if (currentState == INSIDEPARAM) {
            params.add(currentToken.toString());
        } else if (currentState == PENDINGINSIDEPARAM || currentState == PENDINGEND) {
            // A backslash still pending at the end of input is kept literally.
            currentToken.append('\\');
            params.add(currentToken.toString());
        } else if (currentToken.length() != 0) {
            params.add(currentToken.toString());
        }

        String[] commandArray = params.toArray(new String[0]);

        return commandArray;
    }

    private static void TRACE(String message) {
        if (TRACE) {
            System.out.println("ExternalCompareToolsUtil: " + message); //$NON-NLS-1$ 
        }
    }
}
