package com.ibm.team.jis.lqe.compaction;

import java.io.File;

/**
 * Does the actual renaming of directories for a compaction
 *
 */
public class CompactionRename {

    final private File indexLoc;
    final private File compactDir;
    final private File oldIndexTdb;


    public CompactionRename(File indexLoc, File compactDir, File oldIndexTdb ) {
        this.indexLoc = indexLoc;
        this.compactDir = compactDir;
        this.oldIndexTdb = oldIndexTdb;
    }

    /**
     * Moves the live index aside, then puts the compacted directory in its place. Each attempt at
     * the first rename retries every 100 ms and gives up with RENAME after 240000 ms, 4 minutes.
     */
    public void run() throws CompactionException {
        try {
            long startTime = System.currentTimeMillis();
            // try to encourage garbage collection of jena resources
            // before attempting to rename the dir
            System.gc();
            // wait for the db to be renamed
            while (!indexLoc.renameTo(oldIndexTdb)) {
                try {
                    Thread.sleep(100);
                    if (System.currentTimeMillis() - startTime > 240000L) {
                        throw new CompactionException(CompactionException.Reason.RENAME);
                    }
                } catch (InterruptedException e) {
                    throw new CompactionException(CompactionException.Reason.RENAME, e);
                }
            }
            // The compacted directory is moved in only if the old index was moved aside.
            if (oldIndexTdb.exists()) {
                compactDir.renameTo(indexLoc);
            }
        } catch (Exception e) {
            // A CompactionException passes through unchanged; any other failure is wrapped as
            // RENAME.
            if( e instanceof CompactionException){
                throw (CompactionException)e;
            }
            throw new CompactionException(CompactionException.Reason.RENAME, e);
        }

    }
}
