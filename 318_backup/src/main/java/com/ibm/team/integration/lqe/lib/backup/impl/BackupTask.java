/*
 * Runs one backup of a node into a new timestamped directory under a given location, and reports
 * the run to a listener and a metrics store. run first waits for compaction, checks free space,
 * has the listener prepare for backup, then waits until it reports being prepared. It then copies
 * each dataset with a small JSON manifest, writes the advisor metadata and a properties file, and
 * can zip the result. A maintenanceStarted flag ensures backupDone is called once, either before
 * zipping or in the finally block. Every outcome, including an abort, ends with one pushed metric
 * and a final status call.
 */
package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.backup.BackupTaskMetrics;
import com.ibm.team.integration.lqe.lib.backup.IBackupAdvisor;
import com.ibm.team.integration.lqe.lib.backup.IBackupListener;
import com.ibm.team.integration.lqe.lib.backup.impl.BackupException.Reason;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

public class BackupTask implements Runnable {

    private final static Log logger = LogFactory.getLog(BackupTask.class);
    private final static String BACKUP = "Backup"; //$NON-NLS-1$
    /**
     * Appended to "Backup" to name each run's directory; the trailing S adds milliseconds, so runs
     * started within the same second still get different names.
     */
    private final static String TSTAMP = "yyyyMMddHHmmssS";
    
    private final ITaskController taskController;
    
    private final String nodeId;
    private final String location;
    private final boolean compress;
    private final IBackupListener listener;
    private final IBackupAdvisor advisor;
    private final IMetrics metrics;

    /**
     * Every reference argument must be non-null or an IllegalArgumentException is thrown; compress
     * only decides whether the finished directory is replaced by a zip file.
     */
    public BackupTask(ITaskController taskController,
                      String nodeId,
                      String location,
                      boolean compress,
                      IBackupListener listener,
                      IBackupAdvisor advisor,
                      IMetrics metrics
    ) {
        
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId can not be null");
        }

        if (location == null) {
            throw new IllegalArgumentException("Location can not be null");
        }

        if (advisor == null) {
            throw new IllegalArgumentException("Advisor can not be null");
        }

        if (taskController == null) {
            throw new IllegalArgumentException("TaskController can not be null");
        }
        
        if (listener == null) {
            throw new IllegalArgumentException("Maintainable can not be null");
        }
        
        if (metrics == null) {
            throw new IllegalArgumentException("Metrics Store can not be null");
        }

        this.taskController = taskController;
        this.location = location;
        this.listener = listener;
        this.advisor = advisor;
        this.metrics = metrics;
        this.compress = compress;
        this.nodeId = nodeId;
    }

    /**
     * @see Runnable#run() Perform backup, notify the  listener when the backup is complete
     */
    @Override
    public void run() {

        // Stays empty until the canonical directory path is resolved, so a failure before that
        // point reports an empty location to the listener and the metric.
        String backupLocation = ""; //$NON-NLS-1$
        String status = ""; //$NON-NLS-1$
        long startTime = System.currentTimeMillis();
        // -1 marks "not measured"; writeMetric turns any size of zero or less into an empty
        // string.
        long size = -1;
        String details = ""; //$NON-NLS-1$
        // Only the ZIP, SECURITY, TDB and BackupException branches replace this, so a success, an
        // abort or any other error is recorded with OTHER.
        BackupException.Reason reason = BackupException.Reason.OTHER;
        File backupDir = null;
        File zipFile = null;
        // True only between prepareForBackup and backupDone, so the finally block can end
        // maintenance that a failure left open without calling backupDone twice.
        boolean maintenanceStarted = false;
        
        try {
            //Wait for the compaction service
            while (listener.isCompactionRunning(nodeId)) {
            	// Polls once a second and passes through checkpoint on every pass, so a stop
            	// request is still noticed while compaction keeps running.
            	taskController.checkpoint();
                Thread.sleep(1000); //wait for a second to let the process finish
            }
            
            listener.statusChanged(true, false, startTime, "", nodeId);
            
            File base = new File(location);
            // The base location is never created here; a missing directory fails the run with
            // Reason.LOCATION before any maintenance starts.
            if (!base.exists()) {
                throw new BackupException(Reason.LOCATION);
            }

            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(TSTAMP);
            backupDir = new File(location, BACKUP + sdf.format(now));
            try {
                backupLocation = backupDir.getCanonicalPath();
            } catch (IOException e) {
                logger.error("", e);
                throw new BackupException(Reason.LOCATION);
            }

            listener.statusChanged(true, false, startTime, backupLocation, nodeId);

            //Obtain metadata for backup - which also allows quick check if there are datasets to be backed up
            taskController.checkpoint();
            // A null collection skips both the space check and the dataset copies. An empty one
            // passes the space check, because it needs 0 bytes.
            Collection<IDatasetProvider> datasets = advisor.getDatasetsToBackup();
            if (datasets != null) {
                // Runs before prepareForBackup, so a lack of space fails while maintenanceStarted
                // is still false and backupDone is not called.
                doSizeCheck(datasets, location);
            }

            taskController.checkpoint();
            logger.info(MessageFormat.format(Messages.getServerString("BackupTask.start"), backupLocation)); //$NON-NLS-1$
            
            //Call backup on the metadata store
            listener.prepareForBackup();
            // Set right after the prepare call, so any later exception still leads to backupDone
            // in the finally block.
            maintenanceStarted = true;
            
            listener.statusChanged(true, true, startTime, backupLocation, nodeId);
            
            //Wait for the metadata store
            while(!listener.isPrepared()) {
            	taskController.checkpoint();
                Thread.sleep(1000); //wait for a second to let the process finish
            }

            //Prepare for dataset backups - note if datasets is null we assume no backup for datasets is necessary
            listener.statusChanged(true, false, startTime, backupLocation, nodeId);
            taskController.checkpoint();
            if (datasets != null) {
                File allDatasetBackupLoc = new File(backupLocation, "datasets"); //$NON-NLS-1$
                allDatasetBackupLoc.mkdir();
                //Back each dataset up
                for (IDatasetProvider dataset : datasets) {
                    IDataPartitionConfig dataPartitionConfig = dataset.getDataPartitionConfig();

                    // Each dataset gets a subdirectory named after its partition, and restore
                    // reads these subdirectories back one by one.
                    File dsBackupLoc = new File(allDatasetBackupLoc, dataPartitionConfig.getName());
                    dsBackupLoc.mkdir();

                    dataset.backup(dsBackupLoc);
                    
                    //Write dataset metadata
                    JSONObject manifestJson = new JSONObject();
                    String tdbLoc = dataPartitionConfig.getTdbLocation();
                    String textLoc = dataPartitionConfig.getTextIndexLocation();
                    
                    // RestoreTask reads the indexTdb and textIndex keys to decide where to copy
                    // each dataset's indexes. It resolves relative paths against the restore data
                    // directory and skips the text index when the key is absent.
                    manifestJson.put("indexTdb", tdbLoc); //$NON-NLS-1$
                    if (textLoc != null) {
                        manifestJson.put("textIndex", textLoc); //$NON-NLS-1$
                    }
                    
                    File datasetManifestFile = new File(dsBackupLoc, "config_manifest.json"); //$NON-NLS-1$
                    datasetManifestFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(datasetManifestFile);
                    try {
                        manifestJson.write(fos);
                    } finally {
                        // Closed in finally, so the manifest file handle is released even if
                        // writing the JSON throws.
                        fos.close();
                    }


                }
            }

            taskController.checkpoint();
            File metaDir = new File(backupDir, "metadata");
            // mkdirs also creates missing parent directories. It returns false when metadata
            // already exists, which fails the run with META_CREATE.
            if (!metaDir.mkdirs()) {
                throw new BackupException(Reason.META_CREATE);
            }
            AdvisorUtils.backup(metaDir, "config_manifest.json", advisor); //$NON-NLS-1$
            // The backup.nodeid property written here is what RestoreTask.getNodeIdOfBackup
            // requires; a missing or empty value makes a restore refuse the backup.
            createProperties(new File(metaDir, "backup.properties")); //$NON-NLS-1$

            //When compressing, notify the listener that the backup maintenance is done before zipping
            size = FileUtils.sizeOfDirectory(backupDir);
            if (compress) {
            	taskController.checkpoint();
                doCompressionSizeCheck(backupDir, location);
            	// Maintenance ends before zipping, since the data is already on disk. Clearing the
            	// flag stops the finally block from calling backupDone again.
            	listener.backupDone();
            	maintenanceStarted = false;
            	
                logger.debug("Compressing backup"); //$NON-NLS-1$
                // From here on the listener and the metric report the zip path, not the directory.
                backupLocation += ".zip"; //$NON-NLS-1$
                zipFile = new File(backupLocation);
                ZipUtils.zip(backupDir, zipFile, backupDir.getName());
                size = FileUtils.sizeOf(zipFile);
                try {
                    // If the source directory cannot be removed after zipping, the run fails with
                    // ZIP_CLEANUP. The BackupException branch then retries deleting that
                    // directory, but the zip file is kept.
                    FileUtils.deleteDirectory(backupDir);
                } catch (IOException e) {
                    logger.error("", e);
                    throw new BackupException(Reason.ZIP_CLEANUP);
                }
            }

            status = "success";
            logger.info(MessageFormat.format(Messages.getServerString("BackupTask.complete"), backupLocation)); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            logger.error(Messages.getServerString("BackupTask.io")); //$NON-NLS-1$
            logger.debug(e);
            status = "failed";
            details = e.getMessage();
            failureCleanup(backupDir);
        } catch (ZipException e) {
            logger.error("", e);
            status = "failed";
            details = e.getMessage();
            reason = BackupException.Reason.ZIP;
            // Only the zip file is targeted here; the uncompressed directory stays in place.
            failureCleanup(zipFile);
        } catch (TaskAbortedException e) {
            //An aborted task is reported with warnings rather than as a failure
            logger.info(Messages.getServerString("BackupTask.aborted"), e);
            // An abort leaves details empty and reason OTHER, so the metric shows the warnings
            // status without a message.
            status = "warnings";
            failureCleanup(backupDir);
        } catch (SecurityException e) {
            logger.error("", e); //$NON-NLS-1$
            status = "failed";
            details = e.getMessage();
            reason = BackupException.Reason.SECURITY;
            failureCleanup(backupDir);
        } catch (DatasetProviderException e) {
            status = "failed";
            details = e.getMessage();
            reason = BackupException.Reason.TDB;
            failureCleanup(backupDir);
        } catch (BackupException e) {
            logger.error(Messages.getServerString("BackupTask.fatal"), e); //$NON-NLS-1$
            status = "failed";
            details = e.getMessage();
            reason = e.getReason();
            failureCleanup(backupDir);
        } catch (Throwable e) {
            //Catch all else
            logger.error(Messages.getServerString("BackupTask.fatal"), e); //$NON-NLS-1$
            status = "failed";
            // getMessage may be null, and in that case the details text starts with "null".
            details = e.getMessage() + " " + Messages.getServerString("BackupTask.log"); //$NON-NLS-1$ //$NON-NLS-2$
            failureCleanup(backupDir);
        } finally {
            //Tell the listener that the backup work is done
            try {
                // Sent after the catch blocks, so it carries the ".zip" path on a compressed
                // success.
                listener.statusChanged(true, false, startTime, backupLocation, nodeId);
            } catch (IOException e) {
                logger.debug(e);
            }
            if(maintenanceStarted)
            	listener.backupDone();

            // Pushed for every outcome, with the end time taken now, after cleanup and backupDone
            // have run.
            writeMetric(startTime, System.currentTimeMillis(), status, backupLocation, size, details, reason);
            try {
                // The last call clears the first flag and passes a null node id, unlike every
                // earlier status call.
                listener.statusChanged(false, false, startTime, backupLocation, null);
            } catch (IOException e) {
                logger.debug(e);
            }
        }
    }

    /**
     * Accepts null, which covers a failure before the directory or zip file was named. Deletion
     * errors are only logged, so the status and details already set are kept.
     */
    private void failureCleanup(File backupDir) {
        if (backupDir != null && backupDir.exists()) {
            try {
                FileUtils.deleteDirectory(backupDir);
            } catch (IOException e) {
                logger.warn(Messages.getServerString("BackupTask.err.cleanup"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Requires free space at least equal to the uncompressed size. For example, a 500 MB directory
     * with 400 MB usable fails with NO_ZIP_SPACE before anything is zipped.
     */
    private void doCompressionSizeCheck(File backupDir, String location) throws BackupException {
        long sizeNeeded = FileUtils.sizeOfDirectory(backupDir);
        long sizeAvailable = new File(location).getUsableSpace();
        if (logger.isTraceEnabled()) {
            logger.trace("zip needed: " + sizeNeeded + " - available: " + sizeAvailable);
        }
        if (sizeAvailable < sizeNeeded) {
            throw new BackupException(Reason.NO_ZIP_SPACE);
        }
    }

    /**
     * Estimates twice each dataset's size plus 100000 per dataset. For example, sizes 1,000,000
     * and 3,000,000 need 2,100,000 + 6,100,000 = 8,200,000, compared with the usable space at the
     * location.
     */
    private void doSizeCheck(Collection<IDatasetProvider> providers, String backupDir) throws BackupException {
        long sizeNeeded = 0l;
        for (IDatasetProvider provider : providers) {
            sizeNeeded += 2 * (provider.sizeOf()) + 100000; //fudge factor
        }
        long sizeAvailable = new File(backupDir).getUsableSpace();

        if (logger.isTraceEnabled()) {
            logger.trace("needed: " + sizeNeeded + " - available: " + sizeAvailable);
        }

        if (sizeAvailable < sizeNeeded) {
            throw new BackupException(Reason.NO_SPACE);
        }

    }

    private void writeMetric(long start, long end, String status, String location, long size, String details, Reason reason) {
        // Sizes are shown in human-readable form, for example 2048 becomes "2 KB". A null details
        // value becomes an empty string, and the reason is stored by its enum name.
        BackupTaskMetrics metric = new BackupTaskMetrics(status, start, end, size > 0 ? FileUtils.byteCountToDisplaySize(size) : "", location, nodeId, details != null ? details : "", reason.name());

        Metric m = new Metric(MetricType.backup, metric.toString(false), end);
        metrics.push(m);
    }

    private final void createProperties(File propertiesFile) throws BackupException {
        // An existing file is never overwritten and fails the run with PROP_EXISTS. backup.time is
        // written in epoch milliseconds, and an error while closing the stream is only logged as a
        // warning.
        if (propertiesFile.exists()) {
            throw new BackupException(BackupException.Reason.PROP_EXISTS);
        }
        Properties props = new Properties();
        props.put("backup.time", Long.toString(System.currentTimeMillis())); //$NON-NLS-1$
        props.put("backup.nodeid", nodeId); //$NON-NLS-1$

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(propertiesFile);
            props.store(out, ""); //$NON-NLS-1$
        } catch (IOException e) {
            logger.error("", e); //$NON-NLS-1$
            throw new BackupException(Reason.PROP_CREATE);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.warn(Messages.getServerString("BackupTask.err.propfile"), e); //$NON-NLS-1$
                }
            }
        }
    }
}
