/*
 * Extracts one ZIP entry at a time into files beneath a fixed target directory, as the per-entry
 * callback that ZIPStreamProcessor calls while walking a ZipInputStream. Each entry name is
 * resolved to a canonical path and rejected unless it stays inside the target root. The entry's
 * bytes are then copied while per-entry and running total byte counts are checked against limits.
 * The total counter belongs to the instance and is never reset, so the total limit covers a whole
 * archive when one instance handles all of its entries.
 */
package com.ibm.team.rmm.client.common.security;

import com.ibm.team.rmm.client.common.exceptions.RmpxRuntimeException;
import com.ibm.team.rmm.client.common.log.RmpxLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPEntry2File implements IZIPEntryProcessor {

    private static final RmpxLog LOG = RmpxLog.getLog(ZIPStreamProcessor.class);

    /**
     * Size in bytes of both the read buffer and the BufferedOutputStream, so each read moves at
     * most 4096 bytes.
     */
    private static final int BUFFER = 4096;

    // Default max unzipped entry size is 200 * 1024 * 1024;
    public static final int DEFAULT_MAX_UNZIPPED_ENTRY_SIZE = 200 * 1024 * 1024;

    // Default max total unzipped size is 5 Gb.
    public static final long GB = 5;
    /**
     * GB is a long, so the product is computed in long arithmetic: 5 * 1024 * 1024 * 1024 =
     * 5368709120 bytes, more than an int can hold.
     */
    public static final long DEFAULT_MAX_UNZIPPED_TOTAL_SIZE = GB * 1024 * 1024 * 1024;

    /**
     * The system properties are read once, when the class is loaded; later changes to them do not
     * affect these values.
     */
    public static final int MAX_UNZIPPED_ENTRY_SIZE = Integer.getInteger("com.ibm.xtools.zip.entry.size",
            DEFAULT_MAX_UNZIPPED_ENTRY_SIZE);
    public static final long MAX_UNZIPPED_TOTAL_SIZE = Long.getLong("com.ibm.xtools.zip.total.size",
            DEFAULT_MAX_UNZIPPED_TOTAL_SIZE);

    private final String intendedDir;
    private final int nMaxUnzippedEntrySize;
    private final long nMaxUnzippedTotalSize;
    /**
     * Running byte count across every process call on this instance, checked against
     * nMaxUnzippedTotalSize and against free disk space.
     */
    private long nTotalExtractedBytes = 0;
    private final FileSystemUtils.IFileSystemEntryCreator fsEntryCreator;

    public ZIPEntry2File(String intendedDir) {
        this(intendedDir, MAX_UNZIPPED_ENTRY_SIZE, MAX_UNZIPPED_TOTAL_SIZE);
    }

    /**
     * Non-positive limits fall back to the class limits taken from the system properties, so
     * passing 0 or -1 selects those values.
     */
    public ZIPEntry2File(String intendedDir, int nMaxUnzippedEntrySize, long nMaxUnzippedTotalSize) {
        this.intendedDir = intendedDir;
        this.nMaxUnzippedEntrySize = //
                nMaxUnzippedEntrySize > 0 ? nMaxUnzippedEntrySize : MAX_UNZIPPED_ENTRY_SIZE;
        this.nMaxUnzippedTotalSize = //
                nMaxUnzippedTotalSize > 0 ? nMaxUnzippedTotalSize : MAX_UNZIPPED_TOTAL_SIZE;
        fsEntryCreator = FileSystemUtils.getCreator(intendedDir);
    }

    /**
     * Resolves an entry name to its canonical path, which removes "." and ".." segments, and
     * throws RmpxRuntimeException unless that path is the target root itself or lies under it.
     */
    private String validateEntryName(String entryName) {
        // We intend to write files ONLY to intendedDir and its sub-directories

        final String canonicalPath;
        final String canonicalID;
        try {
            File intendedFile = new File(intendedDir);
            canonicalID = intendedFile.getCanonicalPath();
            File entryFile = new File(entryName);
            // Absolute entry names are resolved as they are and must still land inside the root;
            // relative names are resolved against the canonical root.
            if (entryFile.isAbsolute()) {
                // zip file contains absolute path
                canonicalPath = entryFile.getCanonicalPath();
            } else {
                // convert relative path to absolute path
                entryFile = new File(canonicalID, entryName);
                canonicalPath = entryFile.getCanonicalPath();
            }
        } catch (IOException e) {
            throw new RmpxRuntimeException(e);
        }

        // Compare against the root followed by a separator so that sibling directories sharing the prefix are rejected
        String rootPrefix = canonicalID.endsWith(File.separator) ? canonicalID : canonicalID + File.separator;
        // Example with root /tmp/out: "../x" canonicalizes to /tmp/x and is rejected;
        // /tmp/outside/x starts with "/tmp/out" but not "/tmp/out/", so it is rejected; "a/b"
        // gives /tmp/out/a/b and passes.
        if (!canonicalPath.equals(canonicalID) && !canonicalPath.startsWith(rootPrefix)) {
            // entryName tried to leave target area so presumably used "../" navigation
            // to do this.
            LOG.error("Potential Security Issue: zip entry contains relative path pointing outside of zip data root. "
                    + "Relative path: " + entryName + ", canonical path: " + canonicalPath);

            throw new RmpxRuntimeException(
                    "File is outside extraction target directory. See log file for more details.");
        }
        return canonicalPath;
    }

    /**
     * Returns true for an extracted file or a validated directory. Returns false for a null stream
     * or entry, a blank name, or a file that could not be created. ZIPStreamProcessor counts only
     * true results toward its entry limit.
     */
    @Override
    public boolean process(ZipInputStream zis, ZipEntry entry) {

        // Reject entry if zip stream is inconsistent
        if (zis != null && entry != null) {
            LOG.info("Processing zip entry " + entry.getName());
        } else {
            return false;
        }

        // Validate entry name
        String canonicalPath = validateEntryName(entry.getName());

        // Check if it's directory
        if (entry.isDirectory()) {
            return true;
        } else // Reject entries resolving to the target directory itself or having a blank name
        if (intendedDir.equals(canonicalPath) || entry.getName().trim().isEmpty()) {
            LOG.warn("Zip entry contains no name");
            return false;
        }

        // Create a file entry
        if (FileSystemUtils.createFile(fsEntryCreator, canonicalPath, "rw-------", "rwx------") == null) {
            return false;
        }

        LOG.info("Extracting zip entry to file " + canonicalPath);
        // write file
        FileOutputStream fos = null;
        BufferedOutputStream dest = null;

        int nExtractedBytes = 0;

        try {

            File canonicalFile = new File(canonicalPath);
            fos = new FileOutputStream(canonicalFile);
            dest = new BufferedOutputStream(fos, BUFFER);
            byte[] extractedData = new byte[BUFFER];
            int nRead;
            nRead = zis.read(extractedData, 0, BUFFER);
            // Free space is checked once per entry, after the first read: the running total plus
            // the first chunk must fit in the usable space of the file's partition.
            if (nTotalExtractedBytes + nRead > canonicalFile.getUsableSpace()) {
                LOG.error("Potential Security Issue: The total size of all unzipped entries is greater than available disk space.\n "
                        + "If there is no issue, please make sure there is enough disk space: "
                        + canonicalFile.getParentFile().toString());

                throw new RmpxRuntimeException(
                        "The total size of all unzipped entries is greater than available disk space.\n "
                                + "If there is no issue, please make sure there is enough disk space. See log file for more details.");
            }

            // A return value of -1 marks the end of the current entry's data, because
            // ZipInputStream reads stop at the entry boundary.
            while (nRead != -1) {
                dest.write(extractedData, 0, nRead);
                nExtractedBytes = nExtractedBytes + nRead;
                nTotalExtractedBytes += nRead;
                // The loop stops after the chunk that crosses a limit, so up to one buffer (4096
                // bytes) past the limit is already written. The exceptions below are raised only
                // after the stream is closed.
                if (nExtractedBytes > nMaxUnzippedEntrySize || nTotalExtractedBytes > nMaxUnzippedTotalSize) {
                    break;
                }
                nRead = zis.read(extractedData, 0, BUFFER);
            }
        } catch (SecurityException se) {
            throw new RmpxRuntimeException(se);
        } catch (IOException ioe) {
            throw new RmpxRuntimeException(ioe);
        } finally {
            try {
                if (dest != null) {
                    dest.flush();
                    dest.close();
                }
            } catch (IOException e) {
                // ignore failures on close
            }
        }

        // With the default limit of 209715200 bytes, an entry of 209715201 bytes or more fails
        // here. This check runs before the total check, so an entry that breaks both limits
        // reports its entry size.
        if (nExtractedBytes > nMaxUnzippedEntrySize) {
            LOG.error("Potential Security Issue: the content size (" + Integer.toString(nExtractedBytes)
                    + ") of unzipped entry is greater than expected one.\n "
                    + "If there is no issue, please change the System Property \"com.ibm.xtools.zip.entry.size\" to a bigger value. (current "
                    + Integer.toString(nMaxUnzippedEntrySize) + ")");

            throw new RmpxRuntimeException(
                    "The content size (" + Integer.toString(nExtractedBytes) + ") of unzipped entry is "
                            + "greater than expected one. \n "
                            + "Please change the System Property \"com.ibm.xtools.zip.entry.size\" to a bigger value. (current "
                            + Integer.toString(nMaxUnzippedEntrySize) + "). See log file for more details");

        }

        if (nTotalExtractedBytes > nMaxUnzippedTotalSize) {
            LOG.error("Potential Security Issue: The total size of all unzipped entries is greater than expected one.\n "
                    + "If there is no issue, please change the System Property \"com.ibm.xtools.zip.total.size\" to a bigger value. (current "
                    + Long.toString(nMaxUnzippedTotalSize) + ")");

            throw new RmpxRuntimeException(
                    "The total size of all unzipped entries is greater than expected one. \n "
                            + "Please change the System Property \"com.ibm.xtools.zip.total.size\" to a bigger value. (current "
                            + Long.toString(nMaxUnzippedTotalSize) + "). See log file for more details");
        }

        return true;
    }
}
