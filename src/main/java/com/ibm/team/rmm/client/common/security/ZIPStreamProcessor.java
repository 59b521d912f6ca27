package com.ibm.team.rmm.client.common.security;

import com.ibm.team.rmm.client.common.exceptions.RmpxRuntimeException;
import com.ibm.team.rmm.client.common.log.RmpxLog;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Walks every entry of a ZipInputStream, hands each to the entry processor, and caps the number of
 * counted entries.
 */
public class ZIPStreamProcessor {

    public static final int DEFAULT_MAX_INODES_PER_ZIP = 200000;
    public static final int MAX_INODES_PER_ZIP = Integer.getInteger("com.ibm.xtools.zip.entries.amount",
            DEFAULT_MAX_INODES_PER_ZIP);

    private static final RmpxLog LOG = RmpxLog.getLog(ZIPStreamProcessor.class);

    public final void process(ZipInputStream zis, IZIPEntryProcessor zipEntryProcessor) {
        process(zis, zipEntryProcessor, MAX_INODES_PER_ZIP);
    }

    public final void process(ZipInputStream zis, IZIPEntryProcessor zipEntryProcessor, int maxINodesPerZip) {

        // Fall back to the default limit if none was given
        if (maxINodesPerZip <= 0) {
            maxINodesPerZip = MAX_INODES_PER_ZIP;
        }

        // Number of inodes in zip (entries) to walk through
        int iNodesCount = 0;

        // Walk through zip file and invoke zipEntryProcessor for every entry found
        try {
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {

                // invoke zipEntryProcessor
                if (zipEntryProcessor.process(zis, entry)) {
                    // Only entries the processor accepts are counted.
                    iNodesCount++;
                }

                // Close entry and read next
                zis.closeEntry();

                //Check if number of inodes in the archive exceeded the limit
                if (iNodesCount > maxINodesPerZip) {
                    LOG.error("Potential Security Issue: too many entries in zip data.\n "
                            + "If there is no issue, please change the System Property \"com.ibm.xtools.zip.entries.amount\" to a bigger value. (current "
                            + Integer.toString(maxINodesPerZip) + ")");

                    throw new IllegalStateException("Too many entries in zip data. See log file for more details.");
                }
                try {
                    entry = zis.getNextEntry();
                } catch (IllegalArgumentException iae) {
                    LOG.error(iae.getMessage());
                    entry = zis.getNextEntry();
                }
            }
        } catch (IOException eio) {
            throw new RmpxRuntimeException(eio);
        }
    }
}
