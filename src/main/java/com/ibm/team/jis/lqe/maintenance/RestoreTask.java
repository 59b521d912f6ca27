/*
 * Restores configuration from the "metadata" folder inside a data directory. It hands that folder
 * to ConfigBackup.restore along with the advisor and the manifest name "config_manifest.json",
 * then deletes the folder and switches off the "lqe.restore" flag in the given file configuration.
 * If validation or the restore itself fails, an exception is thrown and no metrics are returned.
 * Failures during the two cleanup steps only downgrade the returned status to "warnings" and add
 * to the details text.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestoreTask {
  private static final Log logger = LogFactory.getLog(RestoreTask.class);

  /**
   * dataDir and advisor must be non-null, and dataDir must contain a "metadata" directory;
   * otherwise IllegalArgumentException or RestoreException is thrown before anything is changed.
   */
  public static RestoreTaskMetrics restore(File dataDir,
      IConfigBackupRestoreAdvisor advisor,
      FileConfiguration fileConfig) throws RestoreException, IOException {
    String status = "";
    String details = "";
    // The start time is taken before validation, so the reported duration covers the whole call,
    // including the checks.
    long startTime = System.currentTimeMillis();

    logger.info(Messages.getServerString("RestoreTask.request"));

    if (dataDir == null)
      throw new IllegalArgumentException("application directory can not be null");
    if (advisor == null)
      throw new IllegalArgumentException("advisor can not be null");

    File metaDir = new File(dataDir, "metadata");
    String metaDirName = metaDir.getAbsolutePath();
    if (!dataDir.exists()) {
        throw new RestoreException(MessageFormat.format(
          "Can not restore because application directory, {0}, does not exist.", dataDir.getAbsolutePath())
        );
    }
    if (!metaDir.exists()) {
        throw new RestoreException(MessageFormat.format(
            "Can not restore because metadata directory, {0}, does not exist.", metaDirName)
        );
    }

    logger.info(MessageFormat.format(
      Messages.getServerString("RestoreTask.start"), metaDirName)
    );

    // If this throws, the method ends here: the metadata folder is kept and the restore flag is
    // left as it was.
    ConfigBackup.restore(metaDir, "config_manifest.json", advisor);

    logger.info(Messages.getServerString("RestoreTask.success"));
    status = "success"; 

    // A failed delete is not fatal because the configuration is already restored; the error is
    // logged and reported as "warnings".
    try {
      FileUtils.deleteDirectory(metaDir);
    } catch(IOException e) {
      ConfigBackup.logger.warn(MessageFormat.format(
        "Restore was successful but an error occurred deleting directory, {0}.", metaDirName), e);

      status = "warnings";
      details = MessageFormat.format(
          "Restore was successful but an error occurred deleting directory, {0}.", metaDirName);
    }

    try {
      // A missing property defaults to false, so the file is saved only when the flag is actually
      // set; an absent flag causes no write.
      boolean isRestoreEnabled = fileConfig.getBoolean("lqe.restore", false);
      if(isRestoreEnabled) {
        fileConfig.setProperty("lqe.restore", false);
        fileConfig.save();
      }
    } catch(ConfigurationException e) {
      logger.error(MessageFormat.format(Messages.getServerString("RestoreTask.manuallyRemove"),
          "lqe.restore",
          "lqe.properties"), e);
      status = "warnings";
      // Uses += so that, when both cleanup steps fail, details carries both messages one after the
      // other.
      details += MessageFormat.format("Restore was successful but an error occurred removing property, {0}.",
          "lqe.restore");
    }

    return new RestoreTaskMetrics(
        status,
        startTime, System.currentTimeMillis(),
        details != null ? details : "");
  }
}
