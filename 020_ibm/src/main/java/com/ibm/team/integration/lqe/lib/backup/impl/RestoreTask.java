/*
 * Restores a node's data from a backup directory that holds a metadata subdirectory, an optional
 * datasets subdirectory, and indexTdb and textIndex directories at its top level.
 * getNodeIdOfBackup reads the node id recorded in metadata/backup.properties without changing
 * anything on disk. restore clears the stores the advisor lists and passes the global
 * config_manifest.json to AdvisorUtils. It then copies each backed-up dataset's tdb and optional
 * text index into the locations from the advisor's configs, resolving relative locations against
 * the data directory. Finally it checks the top-level index directories, deletes the consumed
 * backup directories and switches off the restore flags, turning failures in those last two steps
 * into a "warnings" status on the returned metrics.
 */
package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.backup.IRestoreAdvisor;
import com.ibm.team.integration.lqe.lib.backup.RestoreTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Stateless holder of static restore steps; the only shared member is the logger.
 */
public class RestoreTask {
    private static final Log logger = LogFactory.getLog(RestoreTask.class);

    /**
     * Returns the non-empty backup.nodeid value from metadata/backup.properties under dataDir, and
     * throws RestoreException if the file or the value is missing.
     */
    public static String getNodeIdOfBackup(File dataDir)
            throws RestoreException, FileNotFoundException, IOException {
        if (dataDir == null) {
            throw new IllegalArgumentException("application directory can not be null");
        }

        // metadata directory
        File metaDir = new File(dataDir, "metadata"); //$NON-NLS-1$
        // The properties file must exist before anything is read; a missing file is reported by
        // its name only, not its full path.
        File propFile = new File(metaDir, "backup.properties"); //$NON-NLS-1$
        if (!propFile.exists()) {
            throw new RestoreException(MessageFormat.format(
                            "Can not restore because application directory does not contain file, {0}.", propFile.getName()));
        }

        Properties props = new Properties();
        // Only a failure to close the reader is logged and swallowed; properties already loaded
        // are still used, while load errors propagate as IOException.
        FileReader reader = new FileReader(propFile);
        try {
            props.load(reader);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                logger.warn(Messages.getServerString("BackupTask.err.propfile"), e); //$NON-NLS-1$
            }
        }

        String nodeId = props.getProperty("backup.nodeid"); //$NON-NLS-1$
        // An absent key and an empty value are both treated as an incompatible backup.
        if (nodeId != null && !nodeId.isEmpty()) {
            return nodeId;
        } else {
            throw new RestoreException(
                            "Can not restore a LQE node because the backup is incompatible. Please create a new backup and try again.");
        }
    }

    /**
     * Runs the whole restore in a fixed order, throwing RestoreException on a bad layout or an
     * unknown dataset, and returns metrics whose status is "success" or "warnings".
     */
    public static RestoreTaskHealthMetrics restore(File dataDir, IRestoreAdvisor advisor, FileConfiguration fileConfig
                                                  ) throws RestoreException, IOException {
        // Both strings stay empty until every structural check has passed; only the cleanup and
        // config steps below can add warning text.
        String status = "";
        String details = "";
        // The start time is taken before argument checks and deletions, so the reported duration
        // covers the full run.
        long startTime = System.currentTimeMillis();
        logger.info(Messages.getServerString("RestoreTask.request")); //$NON-NLS-1$
        if (dataDir == null) {
            throw new IllegalArgumentException("application directory can not be null"); //$NON-NLS-1$
        }
        if (advisor == null) {
            throw new IllegalArgumentException("advisor can not be null"); //$NON-NLS-1$
        }

        // metadata directory
        File metaDir = new File(dataDir, "metadata"); //$NON-NLS-1$
        String metaDirName = metaDir.getAbsolutePath();
        // Both messages report the metadata path, even when the whole data directory is missing.
        if (!dataDir.exists()) {
            throw new RestoreException(MessageFormat.format(
                            Messages.getServerString("RestoreTask.appdir"), metaDirName)); //$NON-NLS-1$
        } else if (!metaDir.exists() || !metaDir.isDirectory()) {
            throw new RestoreException(MessageFormat.format(
                            Messages.getServerString("RestoreTask.metadir"), metaDirName)); //$NON-NLS-1$
        }

        // clear tdb and text indexes before restore
        for(IDataPartitionConfig datasetConfig : advisor.getDatasetsToClear()) {
            // These clear locations are used as given, so a relative path resolves against the
            // process working directory, unlike the copy step below, which resolves it against
            // dataDir.
            File tdbLoc = new File(datasetConfig.getTdbLocation());
            if (tdbLoc.exists()) {
                logger.debug("Removing old tdb: " + tdbLoc.getAbsolutePath()); //$NON-NLS-1$
                FileUtils.deleteDirectory(tdbLoc);
            }
            File textLoc = new File(datasetConfig.getTextIndexLocation());
            if (textLoc.exists()) {
                logger.debug("Removing old text: " + textLoc.getAbsolutePath()); //$NON-NLS-1$
                FileUtils.deleteDirectory(textLoc);
            }
        }

        logger.info(MessageFormat.format(Messages.getServerString("RestoreTask.start"), metaDirName)); //$NON-NLS-1$

        // restore global metadata
        AdvisorUtils.restore(metaDir, "config_manifest.json", advisor); //$NON-NLS-1$
        // Global metadata is restored before any dataset, so a dataset failure later leaves it
        // already applied.
        logger.info(Messages.getServerString("RestoreTask.success")); //$NON-NLS-1$

        // restore datasets if any
        File datasetsDir = new File(dataDir, "datasets"); //$NON-NLS-1$
        // The datasets directory is optional; without it only global metadata and the top-level
        // check are done.
        if (datasetsDir.exists() && datasetsDir.isDirectory()) {
            for (File dataset : datasetsDir.listFiles()) {
                // Plain files inside datasets are ignored; each subdirectory name is taken as a
                // dataset name.
                if (dataset.isDirectory()) {
                    String datasetName = dataset.getName();
                    logger.debug("Attempting to restore dataset: " + datasetName);
                    // The advisor maps a backed-up dataset name to this node's config; null aborts
                    // the restore, and datasets copied earlier in the loop stay in place.
                    IDataPartitionConfig datasetConfig = advisor.getNormalizedDatasetToRestore(datasetName);
                    if (datasetConfig == null) {
                        throw new RestoreException(MessageFormat.format(
                                Messages.getServerString("RestoreTask.backupinvalid"), datasetName));
                    }
                    File datasetManifestFile = new File(dataset, "config_manifest.json"); //$NON-NLS-1$
                    // A dataset directory without its own config_manifest.json is skipped without
                    // a message.
                    if (datasetManifestFile.exists()) {
                        InputStream input = null;
                        try {
                            input = new FileInputStream(datasetManifestFile);
                            // The manifest is only consulted for whether it has a textIndex key.
                            JSONObject datasetManifest = new LqeJsonObject(input);

                            // restore tdb
                            File tdbLoc = new File(datasetConfig.getTdbLocation());
                            // A relative location is placed under dataDir, so "tdb/ds1" becomes
                            // dataDir/tdb/ds1.
                            if (!tdbLoc.isAbsolute()) {
                                tdbLoc = new File(dataDir, tdbLoc.toString());
                            }
                            if (tdbLoc.exists()) {
                                logger.debug("Removing existing tdb: " + tdbLoc.getAbsolutePath()); //$NON-NLS-1$
                                FileUtils.deleteDirectory(tdbLoc);
                            }
                            // The source is the dataset's indexTdb directory if present; otherwise
                            // it is a directory named after the target's last segment, so target
                            // /x/tdb_a reads dataset/tdb_a.
                            File from = new File(dataset, "indexTdb");
                            if (!from.exists()) {
                                from = new File(dataset, tdbLoc.getName());
                            }
                            logger.debug("Copying tdb from " + from.getAbsolutePath()
                                    + " to " + tdbLoc.getAbsolutePath());
                            // FileUtils.copyDirectory fails with an IOException if neither source
                            // directory exists, after the target has already been deleted.
                            FileUtils.copyDirectory(from, tdbLoc);

                            // restore text
                            File textLoc = (datasetManifest.containsKey("textIndex")) ? new File( //$NON-NLS-1$
                                    datasetConfig.getTextIndexLocation()) : null;
                            // The text index is restored only when the manifest has a textIndex
                            // key; otherwise its location is left as it is.
                            if (textLoc != null) {
                                if (!textLoc.isAbsolute()) {
                                    textLoc = new File(dataDir, textLoc.toString());
                                }
                                if (textLoc.exists()) {
                                    logger.debug("Removing existing text: " + textLoc.getAbsolutePath()); //$NON-NLS-1$
                                    FileUtils.deleteDirectory(textLoc);
                                }
                                from = new File(dataset, "textIndex");
                                if (!from.exists()) {
                                    from = new File(dataset, textLoc.getName());
                                }
                                logger.debug("Copying text from " + from.getAbsolutePath() + " to " + textLoc.getAbsolutePath()); //$NON-NLS-1$
                                FileUtils.copyDirectory(from, textLoc);
                            }
                        } catch (JSONException e) {
                            // Only manifest parse errors are wrapped with the manifest's canonical
                            // path; copy and delete errors propagate as plain IOException.
                            throw new RestoreException(MessageFormat.format(
                                Messages.getServerString("RestoreTask.datasetManifestParseError"),
                                datasetManifestFile.getCanonicalPath()), e);
                        } finally {
                            // The stream is closed on every path, and an exception from close
                            // propagates.
                            if (input != null) {
                                input.close();
                            }
                        }
                    }
                }
            }
        }

        // check default dataset backup
        File tdbDir = new File(dataDir, "indexTdb"); //$NON-NLS-1$
        File textDir = new File(dataDir, "textIndex"); //$NON-NLS-1$
        // Both top-level directories must exist; this runs after the datasets were copied, so a
        // failure here throws with those copies already in place.
        if (!tdbDir.exists() || !tdbDir.isDirectory()) {
            throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.tdbdir"), //$NON-NLS-1$
                                                            tdbDir.getAbsolutePath()));
        } else if (!textDir.exists() || !textDir.isDirectory()) {
            throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.textdir"), //$NON-NLS-1$
                                                            textDir.getAbsolutePath()));
        }

        // Reaching this line means the restore itself succeeded; later steps can only downgrade
        // the status to "warnings".
        status = "success";
        // Delete the files.
        try {
            // Delete the meta data directory after the data has successfully been restored
            FileUtils.deleteDirectory(metaDir);
            // If deleting metadata throws, the datasets directory is not attempted, and the
            // warning names only the metadata path.
            if (datasetsDir.exists() && datasetsDir.isDirectory()) {
                FileUtils.deleteDirectory(datasetsDir);
            }
        } catch (IOException e) {
            // In case of failure: log a warning instead of throwing an exception
            logger.warn(
                        MessageFormat.format(
                            Messages.getServerString("RestoreTask.warn.deletedir"), metaDirName), e); //$NON-NLS-1$
            // A failed cleanup still counts as a completed restore, recorded as a warning rather
            // than thrown.
            status = "warnings";
            details = MessageFormat.format(
                            Messages.getServerString("RestoreTask.deletedir"), metaDirName); //$NON-NLS-1$
        }

        // Turn off the restore properties in lqe.properties
        try {
            // Both flags are set before a single save; a save failure is logged and reported only
            // under the lqe.restore name.
            fileConfig.setProperty("lqe.restore", false); //$NON-NLS-1$
            fileConfig.setProperty("lqe.restore.node", false); //$NON-NLS-1$
            fileConfig.save();
        } catch (ConfigurationException e) {
            logger.error(MessageFormat.format(
                         Messages.getServerString("RestoreTask.manuallyRemove"), //$NON-NLS-1$
                         "lqe.restore", "lqe.properties"), e); //$NON-NLS-1$ //$NON-NLS-2$
            status = "warnings";
            // When both steps failed, the two messages are joined with one space.
            if (!details.isEmpty()) {
                details += " ";
            }
            details += (MessageFormat.format(
                         "Restore was successful but an error occurred removing property, {0}.", //$NON-NLS-1$
                         "lqe.restore")); //$NON-NLS-1$
        }

        // The end time is taken here, after cleanup and the config save.
        return new RestoreTaskHealthMetrics(status, startTime, System.currentTimeMillis(), details!=null?details:"");
    }

}
