/*
 * Downloads a slice of a shared request list from a z/VM FTP server to local files, reformatting
 * text files line by line as they are written. call() connects with up to five attempts, logs in
 * and sends a translate site command. It then walks entries arrayStart through
 * arrayStart+arrayCount-1, trying each file up to four times and calling ftpReconnect after
 * FTP-side failures. Text entries are read through a zImportFilter, optionally rejoined across
 * split 80-column records, and passed through formatLine, which chains the fmt helpers chosen by
 * the entry's format option and the task's flags. Binary entries are copied unchanged, and
 * per-file success and failure counts go back to the shared IImportTask.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMImportTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.tools.ant.BuildException;

/**
 * zImportGetFile JavaBean
 * 
 * @purpose This class is part of the z/VM Import Toolkit.
 *          It implements a callable task that transfers the contents of a file
 *          from z/VM to the Jazz Build computer using FTP. Once there the file
 *          is reformatted according to the options selected.
 *
 */
public class zImportGetFile implements Callable<zImportGetFile> {

    /**
     * Platform line separator that formatLine appends to every text record, so local files use the
     * build machine's line endings whatever the remote record format was.
     */
    private static final String newline = System.getProperty("line.separator"); //$NON-NLS-1$
    /**
     * Parent task shared by all instances: it supplies host, user, password, code page and
     * formatting flags, and it receives the worked, failed and completed counters.
     */
    private final IImportTask task;
    /**
     * Master list shared with other instances; this instance reads only its own slice, through
     * get, and never changes the list.
     */
    private final List<zImportFileItem> requestList;
    /**
     * Index of the first entry of requestList this instance transfers; with arrayCount it bounds
     * the slice to [arrayStart, arrayStart + arrayCount).
     */
    private final int arrayStart;
    /**
     * Number of entries to transfer; zero means call still connects, logs in and disconnects but
     * moves no files.
     */
    private final int arrayCount;
    /**
     * Site command text "translate " followed by the task's code page, sent after every login,
     * both in call and in ftpReconnect.
     */
    private final String siteCommand;
    /**
     * Debugger whose isFlow, isDebug and isItems levels gate all tracing; log writes error text
     * whatever the level.
     */
    private final IDebugger dbg;
    // @formatter:off
    private final String simpleName = this.getClass().getSimpleName();
    // @formatter:on

    public zImportGetFile(IImportTask task, int arrayStart, int arrayCount, List<zImportFileItem> requestList, IDebugger dbg) {

        // The constructor only stores its arguments and builds siteCommand; no network activity
        // happens until call runs.
        this.dbg = dbg;

        // Flow tracing is registered under this class's simple name, the same name used as the
        // first element of every later Debug call.
        if (dbg.isFlow())
            Debug.setup(dbg, new String[] { simpleName });

        // Save the parent's task object
        this.task = task;

        // Save the start and nbr-of file indexes for this instance
        this.arrayStart = arrayStart;
        // The slice bounds are not checked against requestList here; call uses them directly as
        // get indexes.
        this.arrayCount = arrayCount;

        // Save the master list of requested files
        this.requestList = requestList;

        // Establish the file translation codepage setting.
        siteCommand = new StringBuilder().append("translate ").append(task.getzCodePage()).toString();
    }

    /**
     * Returns this instance so a Future obtained from an executor yields the finished task;
     * results are reported through the shared task counters, not through fields.
     */
    @Override
    public zImportGetFile call() {
        // @formatter:off
        String methodName = new MethodName() {}.getName();
        // The start index is traced so that interleaved logs from several instances can be told
        // apart.
        if (dbg.isFlow())
            Debug.enter(dbg, new String[] { simpleName, methodName, "start", Integer.toString(arrayStart) });
        // @formatter:on
        int i, conAttempt = 0, getAttempt = 0, fileCount = 0;
        // Per-attempt success flags; each stage of an attempt runs only if the flags of the
        // earlier stages are set, and all are reset at the start of each retry pass.
        boolean cwdWorked, lbrWorked, lbwWorked, lineFilter;
        // Kept outside the loop so the outer catch blocks can name the file being handled when an
        // exception escapes; it is still null if the failure comes before the first file.
        zImportFileItem item = null;
        // One client serves the whole slice; ftpReconnect reuses the same object, so later retries
        // and files run on whatever session the latest reconnect produced.
        FTPClient client = new FTPClient();
        // A BuildException thrown inside this try, from the connect loop, getDecryptedPwd or
        // ftpReconnect, is caught by the general Exception handler below, which logs it and ends
        // this instance's work on the remaining files.
        try {
            // --------------------------------------------------------------------------------------------------------
            // Connect to the z/VM ftpd daemon
            // --------------------------------------------------------------------------------------------------------
            while (true) {
                // conAttempt is tested and then incremented on each failure: failures at counts 0,
                // 1, 2 and 3 retry at once, and the failure at count 4 throws, so there are five
                // connect attempts in total with no delay between them.
                try {
                    // Connect to the z/VM ftpd daemon
                    client.connect(task.getzHost());

                    // Only a connect that returns normally leaves the loop; login and the site
                    // command follow once, outside the retry.
                    break; // Exit the loop on success
                }
                catch (Exception e) {
                    // Make "n" connection attempts
                    if (conAttempt++ == 4) { // "n" = retryCount
                        // Too many failures on this thread. Abort the build.
                        throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FTP_CONNECT, task.getzHost(),
                                                          new Object[] { e.toString() }));
                    }
                }
            }

            // Log-on to the ftpd daemon
            client.login(task.getzUser(), getDecryptedPwd(task.getzPassword()));

            // Send the translate site command
            client.sendSiteCommand(siteCommand);

            // --------------------------------------------------------------------------------------------------------
            // Transfer the array of files requested
            // --------------------------------------------------------------------------------------------------------
            client.setReceieveDataSocketBufferSize(64 * 1024); // 65536

            // Loop until all files requested have been transferred
            for (i = arrayStart; i < arrayStart + arrayCount; i++) {
                // Filter attached to the remote stream
                zImportFilter lbf = null;

                // Get the next request from the array
                item = requestList.get(i);

                // Log the transfer start
                // @formatter:off
                if (dbg.isDebug())
                    Debug.start(dbg, new String[] { simpleName, methodName, 
                                                    "#", LogString.valueOf(item.getFileNumber()),
                                                    "file", item.getLocalFile() });
                // @formatter:on
                // Setup the destination directory and file
                File local = new File(item.getLocalFile());
                // Missing parent directories are created before any attempt; directories that
                // already exist are left as they are.
                local.getParentFile().mkdirs();

                // Transfer the file from z/VM and decode the contents
                getAttempt = 0;
                // Set only when the read loop of a text transfer throws; because it lives outside
                // the retry loop it survives across attempts and marks the file as failed even
                // though lines were written.
                boolean getFailed = false; // Special case
                // Becomes true on the first line read from a text file or after a binary
                // retrieveFile returns; like getFailed it persists across retry passes for this
                // file.
                boolean getWorked = false;
                // Start the clock
                long startTime = System.nanoTime();

                // Retry loop for one file: each pass runs change directory, open, transfer and
                // close, then the status block at the bottom either breaks out or counts another
                // attempt.
                while (true) {
                    // Reader and writer are re-created on each pass, so a failed pass never leaves
                    // streams that the next pass reuses.
                    BufferedReader lbr = null;
                    BufferedWriter lbw = null;
                    boolean binWorked = false;
                    cwdWorked = false;
                    lbrWorked = false;
                    lbwWorked = false;
                    lineFilter = false;

                    // --------------------------------------------------------------------
                    // Change to the file's subdirectory
                    // --------------------------------------------------------------------
                    try {
                        // cwdWorked is set whenever this call returns without throwing.
                        client.changeWorkingDirectory(item.getRemoteDir());
                        cwdWorked = true;
                    }
                    catch (IOException e) {
                        // The log entry bundles the file number, the stage message key and
                        // getErrorData so the failing entry can be identified from the log alone.
                        dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                         new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_CWDI,
                                                        getErrorData(item), e.toString() }),
                                0);
                        // After an IOException the session is rebuilt; cwdWorked stays false, so
                        // the transfer stage is skipped and the attempt counter advances at the
                        // bottom of the loop.
                        e.printStackTrace();
                        // This is a disconnect error; reconnect to the ftpd daemon
                        ftpReconnect(client);
                    }
                    catch (Exception e) {
                        // Some other exception occurred - log the error and reconnect
                        dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                         new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_CWDE,
                                                        getErrorData(item), e.toString() }),
                                0);
                        // Non-IO failures are handled the same way, logged with a different stage
                        // key and followed by a reconnect.
                        e.printStackTrace();
                        ftpReconnect(client);
                    }

                    // --------------------------------------------------------------------
                    // Transfer the file and format the contents
                    // --------------------------------------------------------------------
                    if (cwdWorked) {
                        // Only the exact string "T" selects a text transfer; any other value,
                        // including a lower-case t, takes the binary branch.
                        if (item.getFileTransferType().equals("T")) { // Transfer a TEXT file
                            // Attach a reader to the z/VM file stream
                            try {
                                // retrieveFileStream opens the data connection and returns its
                                // stream, which is wrapped in zImportFilter; the filter is kept in
                                // lbf so its not-found state can be checked if reading fails.
                                lbf = new zImportFilter(client.retrieveFileStream(item.getRemoteFile()), item.getRemoteFile());
                                // Bytes from the stream are decoded as windows-1252 characters
                                // before any line handling.
                                lbr = new BufferedReader(new InputStreamReader(lbf, "windows-1252"));
                                // Once the reader exists, the close and completePendingCommand
                                // steps further down must run for this pass.
                                lbrWorked = true;
                                // A per-item setting that enables both the filter's own mode and
                                // the record rejoin logic in the read loop.
                                if (item.isFileLineFilter()) {
                                    lineFilter = true;
                                    lbf.setFilter(true);
                                }
                            }
                            catch (IOException e) {
                                // An IOException while opening the stream leaves lbrWorked false,
                                // so no local file is opened and the pass counts as a failed
                                // attempt after the reconnect.
                                dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                 new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_RFSI,
                                                                getErrorData(item), e.toString() }),
                                        0);
                                e.printStackTrace();
                                // This is a disconnect error; reconnect to the ftpd daemon
                                ftpReconnect(client);
                            }
                            catch (Exception e) {
                                // Some other exception occurred - log the error and reconnect
                                dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                 new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_RFSE,
                                                                getErrorData(item), e.toString() }),
                                        0);
                                e.printStackTrace();
                                // Reconnecting here also means the directory change must be
                                // repeated, which the next retry pass does first.
                                ftpReconnect(client);
                            }

                            // Open the destination file
                            if (lbrWorked) {
                                // The local file is opened only after the remote stream exists, so
                                // a remote failure does not truncate an existing local copy.
                                try {
                                    // FileOutputStream truncates or creates the local file, and
                                    // the text is written as UTF-8.
                                    lbw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(local), "UTF-8"));
                                    lbwWorked = true;
                                }
                                catch (Exception e) {
                                    // Some other exception occurred - log the error
                                    dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                     new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_OSWE,
                                                                    getErrorData(item), e.toString() }),
                                            0);
                                    // No reconnect is done here because the failure is local; the
                                    // open remote stream is still closed and completed below.
                                    e.printStackTrace();
                                }
                            }

                            // Read the z/VM file input stream and write out the extracted line data
                            if (lbrWorked && lbwWorked) {
                                try {
                                    String line;

                                    // readLine strips the record terminator; formatLine adds the
                                    // platform separator back for each record written.
                                    while ((line = lbr.readLine()) != null) {
                                        // Identify a successful transfer
                                        getWorked = true;

                                        // --------------------------------------------------------
                                        // With line filtering, a short record followed by a record
                                        // that together fill exactly 80 columns is taken to be one
                                        // record that was split, and the two parts are rejoined.
                                        // --------------------------------------------------------
                                        if (lineFilter) {
                                            // Only records shorter than 80 characters are
                                            // candidates for a rejoin.
                                            if (line.length() < 80) {
                                                // The mark allows up to 80 characters to be read
                                                // before reset; a next record of 79 characters or
                                                // fewer keeps the mark valid.
                                                lbr.mark(80);
                                                String next = lbr.readLine();
                                                // At end of stream the short record is written as it
                                                // is and the outer loop ends on its next readLine.
                                                if (next == null) {
                                                    // Next record doesn't exist
                                                } else if ((line.length() + next.length() + 1) == 80) {
                                                    // Rejoin the parts with a separator character in place
                                                    // of the one lost in the split
                                                    line = line + "\u00ed" + next; //$NON-NLS-1$
                                                } else {
                                                    // Bypass the filter by restoring the read pointer.
                                                    // The mark(80) defines the window size for the
                                                    // reset() to occur.
                                                    lbr.reset();
                                                }
                                            }
                                        }
                                        // --------------------------------------------------------

                                        // Log error messages but still write out the line
                                        if (!item.isFileLongRecord()) {
                                            // Records longer than 80 characters are logged under a
                                            // column ruler for items not flagged as long-record,
                                            // and are still written in full.
                                            if (line.length() > 80) {
                                                // @formatter:off
                                                dbg.log(String.format( 
                                                                   "Error: Record length invalid local[%1$s] type[%2$s]\n"   //$NON-NLS-1$
                                                                 + "Error: |...+....1....+....2....+....3....+....4....+....5....+....6....+....7....+....8....+\n"     //$NON-NLS-1$
                                                                 + "Error: %3$s",                                              //$NON-NLS-1$
                                                                   item.getLocalFile(),
                                                                   item.getFileType(),
                                                                   line ),
                                                        0);
                                                // @formatter:on
                                            }
                                        }

                                        // Store the formatted line of data
                                        lbw.write(formatLine(line, item.getFileFormatOption(), item.getFileType()));
                                    }
                                }
                                catch (Exception e) {
                                    // Some other exception occurred - log the error
                                    dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                     new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_LBWE,
                                                                    getErrorData(item), e.toString() }),
                                            0);
                                    // A failure partway through a file leaves the lines already
                                    // written in the local file unless the not-found case below
                                    // deletes it.
                                    e.printStackTrace();
                                    // Marks the file as failed, so the status block counts a
                                    // failure rather than retrying when any line was read.
                                    getFailed = true;
                                    // lbf is non-null here because this block runs only after the
                                    // reader was built on it.
                                    if (lbf.isNotFound()) {
                                        lbrWorked = false;
                                        // Setting the counter to 3 makes the status block's check
                                        // getAttempt++ == 3 succeed at once, so a missing file
                                        // ends after this pass when no line was read.
                                        getAttempt = 3; // Force terminal failure (no more attempts)
                                        // The writer is closed here and lbwWorked cleared so the
                                        // common close step below does not close it a second time.
                                        lbw.close(); // Close the write file
                                        lbwWorked = false;

                                        // Delete the local file if it exists
                                        if (local.exists()) {
                                            // An existing local file is removed so a missing
                                            // remote file leaves no local copy behind.
                                            local.delete();
                                        }
                                    }
                                }
                            }

                            // Close the reader and writer instances
                            if (lbwWorked) lbw.close();
                            // Writer then reader are closed, and only when the reader was opened
                            // is completePendingCommand called to read the server's final reply
                            // for the retrieve, as Commons Net requires after retrieveFileStream
                            // and before the next command on the control connection.
                            if (lbrWorked) lbr.close();

                            // There is a completion reply code waiting to be processed depending on
                            // whether the full file contents were read or not.
                            if (lbrWorked) client.completePendingCommand();
                        } else {
                            // Transfer a BINARY file
                            try {
                                // Set the binary 8-bit file transfer mode
                                client.setFileType(FTP.BINARY_FILE_TYPE);
                                binWorked = true;
                            }
                            catch (IOException e) {
                                // A failure to switch the type skips the transfer, since binWorked
                                // stays false, and the reconnect gives the next pass a new
                                // session.
                                dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                 new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_BINI,
                                                                getErrorData(item), e.toString() }),
                                        0);
                                e.printStackTrace();
                                ftpReconnect(client);
                            }
                            catch (Exception e) {
                                // Some other exception occurred - log the error
                                dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                 new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_BINE,
                                                                getErrorData(item), e.toString() }),
                                        0);
                                e.printStackTrace();
                                ftpReconnect(client);
                            }

                            // retrieveFile copies the remote bytes into the local stream
                            // unchanged, with no decoding, rejoining or formatting.
                            if (binWorked) {
                                try {
                                    // Attach an output writer to the z/VM binary stream
                                    OutputStream los = new FileOutputStream(local);

                                    // Retrieve the binary data
                                    client.retrieveFile(item.getRemoteFile(), los);

                                    // Close the stream writer instance
                                    los.close();

                                    // Identify a successful transfer
                                    getWorked = true;
                                }
                                catch (IOException e) {
                                    // IO failures during the binary copy trigger a reconnect; the
                                    // pass then counts as a failed attempt because getWorked is
                                    // still false.
                                    dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                     new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_LOSI,
                                                                    getErrorData(item), e.toString() }),
                                            0);
                                    e.printStackTrace();
                                    ftpReconnect(client);
                                }
                                catch (Exception e) {
                                    // Some other exception occurred - log the error
                                    dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                     new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_LOSE,
                                                                    getErrorData(item), e.toString() }),
                                            0);
                                    e.printStackTrace();
                                    ftpReconnect(client);
                                }
                            }

                            // Runs even when the binary transfer failed, so the session goes back
                            // to ASCII for the next text file.
                            try {
                                // Restore the default ASCII file transfer mode
                                client.setFileType(FTP.ASCII_FILE_TYPE);
                            }
                            catch (IOException e) {
                                dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                 new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_ASCI,
                                                                getErrorData(item), e.toString() }),
                                        0);
                                e.printStackTrace();
                                // A failure here reconnects even when the file itself was
                                // transferred; getWorked stays true, so the file is still counted
                                // as worked.
                                ftpReconnect(client);
                            }
                            catch (Exception e) {
                                // Some other exception occurred - log the error
                                dbg.log(NLS.bind(Common.COMMON_FAILED_EXCEPTION, simpleName,
                                                 new Object[] { Integer.toString(item.getFileNumber()), Messages.ZIM_EXTRACT_FAILED_ASCE,
                                                                getErrorData(item), e.toString() }),
                                        0);
                                e.printStackTrace();
                                ftpReconnect(client);
                            }
                        }
                    }

                    // --------------------------------------------------------------------
                    // Update this file's transfer attempt status
                    // --------------------------------------------------------------------
                    if (getWorked) {
                        // A file where lines were read but the read loop failed is counted as
                        // failed and not retried; only a clean transfer counts as worked and
                        // raises fileCount.
                        if (getFailed) {
                            dbg.log(NLS.bind(Common.COMMON_FAILED_FTP_FETCH, item.getLocalFile(),
                                             new Object[] { item.getRemoteFile() }),
                                    0);
                            task.incrementGetFailed();
                        } else {
                            task.incrementGetWorked();
                            // fileCount counts clean transfers in this slice and gives the error
                            // figure traced on exit.
                            fileCount++;
                        }
                        break;
                    } else {
                        // Make "n" transfer attempts
                        if (getAttempt++ == 3) { // "n" = retryCount
                            dbg.log(NLS.bind(Common.COMMON_FAILED_FTP_FETCH, item.getLocalFile(),
                                             new Object[] { item.getRemoteFile() }),
                                    0);
                            // The file is counted as failed and the loop moves on to the next
                            // entry; other files in the slice still get their own attempts.
                            task.incrementGetFailed();
                            break;
                        }
                    }
                }

                // Calculate the file transfer time in seconds
                long elapsedTime = System.nanoTime() - startTime;
                // Nanoseconds are turned into seconds for logging; for example 1,234,567,890 ns
                // gives 1.23456789.
                double seconds = (double) elapsedTime / 1000000000.0;
                BigDecimal bd = new BigDecimal(seconds);
                // Rounds half up to two decimals, so 1.23456789 becomes 1.23 and 0.125 becomes
                // 0.13.
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

                // Log the transfer completion
                // @formatter:off
                if (dbg.isDebug())
                    Debug.stops(dbg, new String[] { simpleName, methodName, 
                                                    "#", LogString.valueOf(item.getFileNumber()), 
                                                    "file", getTransferResult(item.getLocalFile(), bd, getWorked) }); //$NON-NLS-1$
                // @formatter:on
            }

            // Disconnect once all transfers are done
            client.disconnect();
        }
        catch (IOException e) {
            // The remote file name is reported when a file was being handled, and the host
            // otherwise, such as a login failure before the first entry.
            dbg.log(NLS.bind(Common.COMMON_EXCEPTION_IO, item != null ? item.getRemoteFile() : task.getzHost(),
                             new Object[0]),
                    0);
            e.printStackTrace();
        }
        catch (Exception e) {
            // This handler also receives BuildExceptions from connect, decrypt and reconnect
            // failures, so those end this instance's loop with a log entry.
            dbg.log(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, item != null ? item.getRemoteFile() : task.getzHost(),
                             new Object[0]),
                    0);
            e.printStackTrace();
        }

        // Runs whether or not the slice finished normally, so the parent sees one completion for
        // each instance; the error figure traced below is arrayCount minus fileCount and includes
        // entries never reached.
        task.incrementRequestCompleted();
        // @formatter:off
        if (dbg.isFlow())
            Debug.leave(dbg, new String[] { simpleName, methodName, 
                                            "start", Integer.toString(arrayStart), 
                                            "error", LogString.valueOf(arrayCount - fileCount) });
        // @formatter:on
        return this;
    }

    /*
     * This method formats a line of file data pursuant to the requested
     * formatting operation(s).
     */
    private String formatLine(String line, String lang, String type) {
        // @formatter:off
        String methodName = new MethodName() {}.getName();
        // Entry and per-line tracing use the isDebug and isItems levels, so a file of N lines
        // produces up to 2N item entries.
        if (dbg.isDebug())
            Debug.enter(dbg, new String[] { simpleName, methodName });
        if (dbg.isItems())
            Debug.items(dbg, new String[] { simpleName, methodName, 
                                            "line", line });
        // @formatter:on
        if (task.isDoFormats()) {
            // Switch on file type
            zVMImportTask.FormattingLanguages filelang = zVMImportTask.FormattingLanguages.valueOf(lang);
            // Formatting runs only when the task's isDoFormats flag is set; lang is the item's
            // format option, and Enum.valueOf throws IllegalArgumentException for a name that is
            // not a constant, which the read loop's catch in call logs as a failed file.
            switch (filelang) {
                // The sequence number is blanked first, while columns 73-80 still sit at their
                // original positions, before the symbol replacements can change the line's length.
                case ASSEMBLE:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                // Cases without fmtSeqNumber keep columns 73-80 as read, though the trailing
                // whitespace strip after the switch still applies.
                case C:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case CLIST:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case COBOL:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case COPY:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case DTL:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case JCL:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case MACRO:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case MESSAGE:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                // PANEL alone runs fmtPanelChar, ahead of the symbol swaps.
                case PANEL:
                    line = fmtPanelChar(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case PLI:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case PLX:
                    line = fmtSeqNumber(line);
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case REXX:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case SCRIPT:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case SKELETON:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case XML:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                case XSD:
                    line = fmtNotSymbol(line);
                    line = fmtRegSymbol(line);
                    line = fmtGlbSymbol(line);
                    break;

                // Format options with no case here get only the whitespace strip and line
                // separator added after the switch.
                default:

                    break;
            }
        }

        // Strip out any trailing whitespace from the line
        line = line.replaceFirst("\\s+$", ""); //$NON-NLS-1$

        // Add the newline chars back to the line
        line += newline;

        // Debug saved line contents
        // @formatter:off
        if (dbg.isItems())
            Debug.items(dbg, new String[] { simpleName, methodName, 
                                            "line", line.replace(newline, "") });
        // @formatter:on
        if (dbg.isDebug())
            Debug.leave(dbg, new String[] { simpleName, methodName });

        // The returned line has its trailing whitespace removed and the platform separator
        // appended; for example 72 characters of text followed by 8 blanks left by fmtSeqNumber
        // are written as the text without those blanks plus the separator.
        return line;
    }

    /*
     * This method replaces global symbols in a line of z/VM file data.
     */
    private String fmtGlbSymbol(String line) {
        // Each fmt helper checks its own task flag, so formatLine can call all of them and the
        // flags alone decide what changes.
        if (!task.isDoSymbols()) {
            return line;
        }
        // ---------------------------------------------------------------------
        // Replace z/VM Preference (Global) file symbols
        // ---------------------------------------------------------------------
        if (task.getzSymbols() != null) {

            // With zSymbols null no replacement is made at all; otherwise testing mode applies the
            // TEST map and then the BASE map, so a BASE key that appears in text produced by a
            // TEST replacement is also replaced.
            if (task.isDoSymbolsTesting()) {
                // FIRST apply the z/VM -TEST symbols

                for (Object key : task.getGlobalSymbolsTEST().keySet()) {
                    // Underscores become spaces in both key and value before matching, so a key
                    // MY_SYM matches the text MY SYM and its value is written with spaces too.
                    String from = key.toString().replace("_", " "); // Normalized match
                    // Keys within one map are applied in the Properties key-set iteration order,
                    // and each replace acts on the result of the previous one.
                    String to = task.getGlobalSymbolsTEST().getProperty((String) key).replace("_", " "); // Normalized
                                                                                                         // match
                    line = line.replace(from, to);
                }

                // NEXT apply the z/VM -BASE symbols.

                for (Object key : task.getGlobalSymbolsBASE().keySet()) {
                    String from = key.toString().replace("_", " "); // Normalized match
                    String to = task.getGlobalSymbolsBASE().getProperty((String) key).replace("_", " "); // Normalized
// match
                    line = line.replace(from, to);
                }

            } else {
                // Apply the z/VM -BASE symbols.

                for (Object key : task.getGlobalSymbolsBASE().keySet()) {
                    // Outside testing mode only the BASE map applies, with the same
                    // underscore-to-space rule.
                    String from = key.toString().replace("_", " "); // Normalized match
                    String to = task.getGlobalSymbolsBASE().getProperty((String) key).replace("_", " "); // Normalized
// match
                    line = line.replace(from, to);
                }
            }
        }
        // The line's length can change here, since replacement values need not match key lengths.
        return line;
    }

    /*
     * This method swaps the not symbol code points X'5E' and X'AC'.
     */
    private String fmtNotSymbol(String line) {
        // Check if the not character symbol set is to be changed
        if (!task.isDoCharsNS()) {
            // Swaps every occurrence of the string decoded from byte 0x5e with the one decoded
            // from byte 0xac, using a temporary placeholder so the two replacements do not undo
            // each other.
            return line;
        }
        // Choose an unused character as the swap placeholder, or use xxx as a failover...
        try {
            // All single-byte strings are decoded with the same charset name; if it is not
            // supported the constructor throws UnsupportedEncodingException and the line is
            // returned unchanged.
            String x00 = new String(new byte[1], "encoding//zOSsrc/");
            String x01 = new String(new byte[] { (byte) 0x01 }, "encoding//zOSsrc/");
            String x0e = new String(new byte[] { (byte) 0x0e }, "encoding//zOSsrc/");
            String x0f = new String(new byte[] { (byte) 0x0f }, "encoding//zOSsrc/");
            // The string decoded from byte 0xff is the placeholder only when each of the four
            // candidates below already occurs in the line.
            String xxx = new String(new byte[] { (byte) 0xff }, "encoding//zOSsrc/");
            // The first candidate absent from the line becomes the placeholder, so the third
            // replace restores only characters that came from the first one.
            if (!line.contains(x00)) {
                xxx = x00;
            } else if (!line.contains(x01)) {
                xxx = x01;
            } else if (!line.contains(x0e)) {
                xxx = x0e;
            } else if (!line.contains(x0f)) {
                xxx = x0f;
            }

            String x5e = new String(new byte[] { (byte) 0x5e }, "encoding//zOSsrc/");
            String xac = new String(new byte[] { (byte) 0xac }, "encoding//zOSsrc/");
            // Three-step swap: for a line "AB" where A and B are the two strings, A becomes the
            // placeholder, B becomes A, then the placeholder becomes B, giving "BA".
            line = line.replace(xac, xxx);
            line = line.replace(x5e, xac);
            line = line.replace(xxx, x5e);

        }
        catch (UnsupportedEncodingException e1) { // Do nothing; we can't translate/convert the char set.
        }
        // Returned unchanged when the flag is off or the charset cannot be used.
        return line;
    }

    /*
     * This method replaces Panel characters in a PANEL file.
     */
    private String fmtPanelChar(String line) {
        // Replace the hexadecimal attribute codes with the matching attribute chars
        if (!task.isDoReplace()) {
            // Runs only for PANEL items and only when the task's isDoReplace flag is set.
            return line;
        }
        // @formatter:off
        if (dbg.isDebug()) {
            // The method name is taken from the current thread's stack trace, where element 1 is
            // the frame of this method.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            final String methodName = stackTraceElements[1].getMethodName();
            // At most the first 16 characters are traced, as text and as hex, before and after the
            // replacements so the change can be compared.
            String lineLeft16 = line.substring(0, Math.min(line.length(), 16));
            Debug.debug(dbg, new String[] { simpleName, methodName, 
                                            "txt", lineLeft16,
                                            "hex", StringUtil.toHex(lineLeft16) });
        }
        // @formatter:on

        line = line.replace("00 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe0)).append(" TYPE(").toString());
        line = line.replace("01 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe1)).append(" TYPE(").toString());
        line = line.replace("02 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe2)).append(" TYPE(").toString());
        line = line.replace("03 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe3)).append(" TYPE(").toString());
        line = line.replace("04 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe4)).append(" TYPE(").toString());
        line = line.replace("05 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe5)).append(" TYPE(").toString());
        line = line.replace("06 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe6)).append(" TYPE(").toString());
        line = line.replace("07 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe7)).append(" TYPE(").toString());
        line = line.replace("08 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe8)).append(" TYPE(").toString());
        line = line.replace("09 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xe9)).append(" TYPE(").toString());
        line = line.replace("0A TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xea)).append(" TYPE(").toString());
        line = line.replace("0B TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xeb)).append(" TYPE(").toString());
        line = line.replace("0C TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xec)).append(" TYPE(").toString());
        line = line.replace("0D TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xed)).append(" TYPE(").toString());
        line = line.replace("0E TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xee)).append(" TYPE(").toString());
        line = line.replace("0F TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xef)).append(" TYPE(").toString());

        // Codes 10 through 1F map to characters 0xc0 through 0xcf in order, following the same
        // pattern.
        line = line.replace("10 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc0)).append(" TYPE(").toString());
        line = line.replace("11 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc1)).append(" TYPE(").toString());
        line = line.replace("12 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc2)).append(" TYPE(").toString());
        line = line.replace("13 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc3)).append(" TYPE(").toString());
        line = line.replace("14 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc4)).append(" TYPE(").toString());
        line = line.replace("15 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc5)).append(" TYPE(").toString());
        line = line.replace("16 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc6)).append(" TYPE(").toString());
        line = line.replace("17 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc7)).append(" TYPE(").toString());
        line = line.replace("18 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc8)).append(" TYPE(").toString());
        line = line.replace("19 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xc9)).append(" TYPE(").toString());
        line = line.replace("1A TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xca)).append(" TYPE(").toString());
        line = line.replace("1B TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xcb)).append(" TYPE(").toString());
        line = line.replace("1C TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xcc)).append(" TYPE(").toString());
        line = line.replace("1D TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xcd)).append(" TYPE(").toString());
        line = line.replace("1E TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xce)).append(" TYPE(").toString());
        line = line.replace("1F TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xcf)).append(" TYPE(").toString());

        // From code 20 the mapping is not contiguous; each code has its own target character.
        line = line.replace("20 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd1)).append(" TYPE(").toString());
        line = line.replace("21 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd2)).append(" TYPE(").toString());
        line = line.replace("22 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd3)).append(" TYPE(").toString());
        line = line.replace("23 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd4)).append(" TYPE(").toString());
        line = line.replace("24 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd5)).append(" TYPE(").toString());
        line = line.replace("25 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd6)).append(" TYPE(").toString());
        line = line.replace("26 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xd9)).append(" TYPE(").toString());
        line = line.replace("27 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xda)).append(" TYPE(").toString());

        line = line.replace("28 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf1)).append(" TYPE(").toString());
        line = line.replace("29 TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf2)).append(" TYPE(").toString());
        line = line.replace("2A TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf3)).append(" TYPE(").toString());
        line = line.replace("2B TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf4)).append(" TYPE(").toString());
        line = line.replace("2C TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf5)).append(" TYPE(").toString());
        line = line.replace("2D TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf6)).append(" TYPE(").toString());
        line = line.replace("2E TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xf9)).append(" TYPE(").toString());
        line = line.replace("2F TYPE(", new StringBuilder(" ").append(String.valueOf((char) 0xfa)).append(" TYPE(").toString());

        // The AREA( patterns reuse the targets given to the TYPE( patterns for the same codes 26
        // through 29.
        line = line.replace("26 AREA(", new StringBuilder(" ").append(String.valueOf((char) 0xd9)).append(" AREA(").toString());
        line = line.replace("27 AREA(", new StringBuilder(" ").append(String.valueOf((char) 0xda)).append(" AREA(").toString());
        line = line.replace("28 AREA(", new StringBuilder(" ").append(String.valueOf((char) 0xf1)).append(" AREA(").toString());
        line = line.replace("29 AREA(", new StringBuilder(" ").append(String.valueOf((char) 0xf2)).append(" AREA(").toString());

        line = line.replace("\n", String.valueOf((char) 0xd6));

        // @formatter:off
        if (dbg.isDebug()) {
            // Second trace of the same 16-character window, taken after all replacements.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            final String methodName = stackTraceElements[1].getMethodName();
            String lineLeft16 = line.substring(0, Math.min(line.length(), 16));
            Debug.debug(dbg, new String[] { simpleName, methodName, 
                                            "txt", lineLeft16,
                                            "hex", StringUtil.toHex(lineLeft16) });
        }
        // @formatter:on

        return line;
    }

    /*
     * This method swaps the bracket code points X'5B' with X'DD' and X'5D' with X'A8'.
     */
    private String fmtRegSymbol(String line) {
        // Check if the char symbol set is to be changed
        if (!task.isDoCharsSB()) {
            // Swaps the string decoded from byte 0x5b with the one from 0xdd, and the one from
            // 0x5d with the one from 0xa8, each through a placeholder.
            return line;
        }
        // Choose an unused character as the swap placeholder, or use xxx as a failover...
        try {
            // Same placeholder choice as fmtNotSymbol: the first of the strings decoded from 0x00,
            // 0x01, 0x0e and 0x0f that is absent from the line, or the one from 0xff when all are
            // present.
            String x00 = new String(new byte[1], "encoding//zOSsrc/");
            String x01 = new String(new byte[] { (byte) 0x01 }, "encoding//zOSsrc/");
            String x0e = new String(new byte[] { (byte) 0x0e }, "encoding//zOSsrc/");
            String x0f = new String(new byte[] { (byte) 0x0f }, "encoding//zOSsrc/");
            String xxx = new String(new byte[] { (byte) 0xff }, "encoding//zOSsrc/");
            if (!line.contains(x00)) {
                xxx = x00;
            } else if (!line.contains(x01)) {
                xxx = x01;
            } else if (!line.contains(x0e)) {
                xxx = x0e;
            } else if (!line.contains(x0f)) {
                xxx = x0f;
            }

            String x5b = new String(new byte[] { (byte) 0x5b }, "encoding//zOSsrc/");
            String x5d = new String(new byte[] { (byte) 0x5d }, "encoding//zOSsrc/");
            String xdd = new String(new byte[] { (byte) 0xdd }, "encoding//zOSsrc/");
            String xa8 = new String(new byte[] { (byte) 0xa8 }, "encoding//zOSsrc/");
            // The first swap is finished before the second starts, so the same placeholder can be
            // reused for both pairs.
            line = line.replace(xdd, xxx);
            line = line.replace(x5b, xdd);
            line = line.replace(xxx, x5b);

            // Second three-step swap, for the other pair of code points.
            line = line.replace(xa8, xxx);
            line = line.replace(x5d, xa8);
            line = line.replace(xxx, x5d);

        }
        catch (UnsupportedEncodingException e1) { // Do nothing; we can't translate/convert the char set
        }
        // Returned unchanged when the flag is off or the charset name is unsupported.
        return line;
    }

    /*
     * This method blanks out the 8-byte record sequence number in columns 73-80.
     */
    private String fmtSeqNumber(String line) {
        // Only runs when the task's isDoNumbers flag is set, and only for the format options that
        // call it.
        if (!task.isDoNumbers()) {
            return line;
        }
        // Columns 73-80 are characters 72 through 79; they are blanked only when
        // Numerics.isInteger accepts them, so a line whose last 8 columns are, say, 00010000 gets
        // 8 blanks there while text in those columns is kept.
        if (Numerics.isInteger(line.substring(72, 80))) {
            // If this field does actually contain all digits, blank them out
            line = line.substring(0, 72) + StringUtil.copies(" ", 8);
        }
        // The blanks added here are removed by the trailing whitespace strip in formatLine.
        return line;
    }

    /*
     * This method reconnects to the ftpd daemon after a failure.
     */
    public void ftpReconnect(FTPClient client) throws IOException, SocketException {
        // Called from call's failure handlers on the same client object; it rebuilds the session
        // with the same setup order call uses, so a reconnected session matches the first one.
        int retry = 0;

        // Disconnect any error state from the ftpd daemon
        try {
            // Any error from disconnecting is ignored, since the session is being replaced anyway.
            client.disconnect();
        }
        catch (Exception e1) { // We really don't care if this call fails. We're not connected now anyway.
        }

        // Make "n" connection attempts
        while (true) {
            // retry is tested and then incremented: failures at counts 0 through 3 loop again at
            // once, and the failure at count 4 throws, so there are five connect attempts in
            // total.
            try {
                // Connect to the z/VM ftpd daemon
                client.connect(task.getzHost());
            }
            catch (Exception e2) {
                // Because this method is called from catch blocks in call, the BuildException
                // passes to call's outer handler, which logs it and ends that instance's work on
                // its remaining files.
                if (retry++ == 4) { // "4" = retryCount
                    // Too many failures on this thread. Abort the build.
                    throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FTP_CONNECT, task.getzHost(),
                                                      new Object[] { e2.toString() }));
                }
                // Try again...
                continue;
            }

            // We're connected, break out of the loop
            break;
        }

        // Log-on to the ftpd daemon
        client.login(task.getzUser(), getDecryptedPwd(task.getzPassword()));

        // Send the translate site command
        client.sendSiteCommand(siteCommand);
        // The transfer type is not set here; a binary transfer sets it before use and sets it back
        // to ASCII afterwards.
        client.setReceieveDataSocketBufferSize(64 * 1024); // 65536
    }

    /**
     * Builds a multi-line block, one tab-indented name[value] line for each item field, appended
     * to failure log messages so the failing request can be identified.
     */
    public String getErrorData(zImportFileItem item) {

        return new StringBuilder().append("\n")
                                  .append("\t\t    getFileExtension[").append(item.getFileExtension()).append("]\n")
                                  .append("\t\t getFileFormatOption[").append(item.getFileFormatOption()).append("]\n")
                                  .append("\t\t       getFileNumber[").append(item.getFileNumber()).append("]\n")
                                  .append("\t\t getFileTransferType[").append(item.getFileTransferType()).append("]\n")
                                  .append("\t\t         getFileType[").append(item.getFileType()).append("]\n")
                                  .append("\t\t        getLocalFile[").append(item.getLocalFile()).append("]\n")
                                  .append("\t\t        getRemoteDir[").append(item.getRemoteDir()).append("]\n")
                                  .append("\t\t       getRemoteFile[").append(item.getRemoteFile()).append("]\n")
                                  .toString();
    }

    /*
     * This method decrypts the encrypted password.
     */
    private String getDecryptedPwd(String pwdString) throws BuildException {
        // Decrypts through zImportPassword, passing this instance; any failure is wrapped in a
        // BuildException carrying the original exception as its cause.
        try {
            zImportPassword tool = new zImportPassword();
            return tool.decrypt(this, pwdString);
        }
        catch (Exception e) {
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_DECRYPT, pwdString,
                                              new Object[0]),
                                     e);
        }
    }

    /**
     * Joins the local file name, the rounded elapsed seconds and the worked flag into the one
     * field traced by Debug.stops when a file finishes.
     */
    private String getTransferResult(String filename, BigDecimal elapsedTime, boolean worked) throws BuildException {

        return new StringBuilder().append(filename).append("[").append(LogString.valueOf(elapsedTime)).append("]").append("[")
                                  .append(LogString.valueOf(worked)).toString();
    }
}
