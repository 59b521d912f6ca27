package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.backup.IRestoreAdvisor;
import com.ibm.team.integration.lqe.lib.backup.RestoreTaskMetrics;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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
 * Static restore implementation class
 */
public class RestoreTask {

    private final static Log logger = LogFactory.getLog(RestoreTask.class);

    /**
     * Reads the node id written by BackupTask. FileReader throws FileNotFoundException when
     * backup.properties is absent, and a missing or empty id is rejected.
     */
    public static String getNodeIdOfBackup(File dataDir) throws RestoreException, FileNotFoundException, IOException{
        if (dataDir == null) {
            throw new IllegalArgumentException("application directory can not be null"); //$NON-NLS-1$
        }

        File metaDir = new File(dataDir, "metadata"); //$NON-NLS-1$
        File propFile = new File(metaDir, "backup.properties"); //$NON-NLS-1$
        if (!dataDir.exists()) {
            throw new RestoreException(MessageFormat.format("Can not restore because application directory does not contain file, {0}.", "backup.properties")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Properties props = new Properties();
        FileReader fs = null;
        fs = new FileReader(propFile);
        try {
            props.load(fs);
        } finally {
            try {
                fs.close();
            } catch (IOException e) {
                //A failure while closing is only logged
                logger.warn(Messages.getServerString("BackupTask.err.propfile"), e); //$NON-NLS-1$
            }
        }
        String nodeId = props.getProperty("backup.nodeid"); //$NON-NLS-1$
        if(nodeId == null || nodeId.isEmpty()){
            throw new RestoreException("Can not restore a LQE node because the backup is incompatible. Please create a new backup and try again.");
        }
        return nodeId;
    }
    /**
     * Restore application configuration information. This does not perform cleanup for configuration files that did not already exist.
     *
     * @param dataDir
     *            The data directory: Can not be empty/null
     * @param advisor
     *            The backup advisor: Can not be null
     * @param fileConfig
     *            The main lqe.properties file configuration. lqe.restore, and lqe.restore.node will be set to false so that on restart the node does not try again.
     *            If there is a disk space issue/failure to write this file, the user should manually remove it.
     * @return The RestoreTaskMetrics associated with the attempt - will not be null, although may contain no data.
     *
     * @throws RestoreException
     *             There was a checked exception thrown when verifying the backup
     * @throws IOException
     *             There was an IOException on restore, or on construction of the metadata file.
     */
    public static RestoreTaskMetrics restore(File dataDir, IRestoreAdvisor advisor, FileConfiguration fileConfig) throws RestoreException, IOException {
        String status = ""; //$NON-NLS-1$
        String details = ""; //$NON-NLS-1$
        long startTime = System.currentTimeMillis();
        
        logger.info(Messages.getServerString("RestoreTask.request")); //$NON-NLS-1$
        if (dataDir == null) {
            throw new IllegalArgumentException("application directory can not be null"); //$NON-NLS-1$
        }

        if (advisor == null) {
            throw new IllegalArgumentException("advisor can not be null"); //$NON-NLS-1$
        }

        File metaDir = new File(dataDir, "metadata"); //$NON-NLS-1$
        String metaDirName = metaDir.getAbsolutePath();

        if (!dataDir.exists()) {
            throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.appdir"), metaDirName)); //$NON-NLS-1$
        }

        if (!metaDir.exists() || !metaDir.isDirectory()) {
            throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.metadir"), metaDirName)); //$NON-NLS-1$
        }

        File datasetsDir = new File(dataDir, "datasets"); //$NON-NLS-1$

        if (datasetsDir.exists() && datasetsDir.isDirectory()) {
            // Each subdirectory holds one dataset written by BackupTask. Plain files are skipped,
            // and so are subdirectories without a manifest.
            for (File dataset : datasetsDir.listFiles()) {
                if (!dataset.isDirectory()) {
                    continue;
                }

			File datasetManifestFile = new File(dataset, "config_manifest.json"); //$NON-NLS-1$
			if (datasetManifestFile.exists()) {

				try {
					JSONObject datasetManifest;
					FileInputStream manifestIn = new FileInputStream(datasetManifestFile);
					try {
						datasetManifest = new JSONObject(manifestIn);
					} finally {
						manifestIn.close();
					}

					// Relative locations are resolved against dataDir, not the process working
					// directory.
					File tdbLoc = new File(datasetManifest.getString("indexTdb")); //$NON-NLS-1$
					if (!tdbLoc.isAbsolute()) {
						tdbLoc = new File(dataDir, tdbLoc.toString());
					}
					// The existing target is deleted first, so files absent from the backup do not
					// survive next to the restored ones.
					if (tdbLoc.exists()) {
						FileUtils.deleteDirectory(tdbLoc);
					}
					// The dataset folder must contain indexTdb, otherwise the copy throws an
					// IOException and the restore stops.
					FileUtils.copyDirectory(new File(dataset, "indexTdb"), tdbLoc); //$NON-NLS-1$

					// textIndex is optional, matching BackupTask, which writes it only when the
					// partition has one.
					File textLoc = datasetManifest.containsKey("textIndex") ? new File(datasetManifest.getString("textIndex")) : null; //$NON-NLS-1$ //$NON-NLS-2$
					if (textLoc != null) {
						if (!textLoc.isAbsolute()) {
							textLoc = new File(dataDir, textLoc.toString());
						}
						if (textLoc.exists()) {
							FileUtils.deleteDirectory(textLoc);
						}
						FileUtils.copyDirectory(new File(dataset, "textIndex"), textLoc); //$NON-NLS-1$
					}

				} catch (JSONException e) {
					// A bad manifest stops the restore. Datasets already copied stay in place.
					throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.datasetManifestParseError"), datasetManifestFile.getCanonicalPath()), e);
				}
			}
		}
	}

        //Verify the default index directories are present
        File tdbDir = new File(dataDir, "indexTdb"); //$NON-NLS-1$
        File textDir = new File(dataDir,"textIndex"); //$NON-NLS-1$

        // These checks run after the dataset copies, so a failure here leaves those copies
        // restored.
        if (!tdbDir.exists() || !tdbDir.isDirectory()) {
            throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.tdbdir"), tdbDir.getAbsolutePath())); //$NON-NLS-1$
        }

        if (!textDir.exists() || !textDir.isDirectory()) {
            throw new RestoreException(MessageFormat.format(Messages.getServerString("RestoreTask.textdir"), textDir.getAbsolutePath())); //$NON-NLS-1$
        }
        
        logger.info(MessageFormat.format(Messages.getServerString("RestoreTask.start"), metaDirName)); //$NON-NLS-1$
        // The advisor is called only after all directory checks have passed.
        AdvisorUtils.restore(metaDir, "config_manifest.json", advisor); //$NON-NLS-1$

        logger.info(Messages.getServerString("RestoreTask.success")); //$NON-NLS-1$
        status = "success";
        try {
            // Removes the backup data after success. A failure to delete only downgrades the
            // status to warnings.
            FileUtils.deleteDirectory(metaDir);
            if (datasetsDir.exists() && datasetsDir.isDirectory()) {
                FileUtils.deleteDirectory(datasetsDir);
            }
        } catch (IOException e) {
            logger.warn(MessageFormat.format(Messages.getServerString("RestoreTask.warn.deletedir"), metaDirName), e); //$NON-NLS-1$
            status = "warnings";
            details = MessageFormat.format(Messages.getServerString("RestoreTask.deletedir"), metaDirName);
        }

        try {
            // Clearing both flags keeps the node from restoring again on restart. A save failure
            // is only reported as warnings.
            fileConfig.setProperty("lqe.restore", false); //$NON-NLS-1$
            fileConfig.setProperty("lqe.restore.node", false); //$NON-NLS-1$
            fileConfig.save();
        } catch (ConfigurationException e) {
            logger.error(MessageFormat.format(Messages.getServerString("RestoreTask.manuallyRemove"), "lqe.restore", "lqe.properties"), e);
            status = "warnings";
            // Adds a separator only when details already holds text.
            if(!details.isEmpty()){
                details += " ";
            }
            details += MessageFormat.format("Restore was successful but an error occurred removing property, {0}.", "lqe.restore");
        }


        return new RestoreTaskMetrics(status, startTime, System.currentTimeMillis(), details != null ? details : "");
    }
}
