package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Perform compaction of the LQE index. This task will create a compacted
 * version of the index(s), rename the compacted index files into place, and delete the old files.
 *
 */
public class CompactionTask implements Runnable
{
  private static final Log logger = LogFactory.getLog(CompactionTask.class);
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS"); //$NON-NLS-1$
  private final String nodeId;
  private final ICompactionController compactionController;
  private final IMetrics metrics;
  private final ITaskController taskController;

  private Collection<IDataPartitionConfig> dataPartitionConfigs;
  private IKeyValueStore<ConfigStoreId> lqeConfigStore;
  private File dataDir;

  public CompactionTask(ITaskController taskController,
    String nodeId, Collection<IDataPartitionConfig> dataPartitionConfigs, IKeyValueStore<ConfigStoreId> lqeConfigStore,
    File dataDir, ICompactionController compactionController, IMetrics metrics)
  {
    if (nodeId == null) {
      throw new IllegalArgumentException("nodeId can not be null");
    }
    if (taskController == null) {
      throw new IllegalArgumentException("TaskController can not be null");
    }
    if (dataPartitionConfigs == null) {
      throw new IllegalArgumentException("dataPartitionConfigs can not be null");
    }
    if (lqeConfigStore == null) {
      throw new IllegalArgumentException("store can not be null");
    }
    if (dataDir == null) {
      throw new IllegalArgumentException("App data directory cannot be null");
    }
    if (metrics == null) {
      throw new IllegalArgumentException("Metrics Store can not be null");
    }
    if (compactionController == null) {
      throw new IllegalArgumentException("Maintainable can not be null");
    }

    this.compactionController = compactionController;
    this.dataPartitionConfigs = dataPartitionConfigs;
    this.lqeConfigStore = lqeConfigStore;
    this.nodeId = nodeId;
    this.metrics = metrics;
    this.taskController = taskController;

    this.dataDir = dataDir;
  }

  @Override
  public void run()
  {
    // The same start time goes to every statusChanged call and to the metric, so they all describe
    // one run.
    long startTime = System.currentTimeMillis();

    String status = ""; //$NON-NLS-1$
    String details = "";  //$NON-NLS-1$
    long sizeNew = 0;
    long sizeOld = 0;
    // Stays OTHER unless a catch block sets it, so a successful run also reports OTHER.
    CompactionException.Reason reason = CompactionException.Reason.OTHER;

    List<File> dumpFiles = new ArrayList<File>();
    List<File> indexLocs = new ArrayList<File>();
    // indexLocs, compactDirs and oldIndexTdbs are filled in the same loop, so position i in each
    // names the same partition; both loops below and failureCleanup rely on that.
    List<File> compactDirs = new ArrayList<File>();
    List<File> oldIndexTdbs = new ArrayList<File>();

    try {
      // One timestamp for the whole run, so every partition's compacted and old directories share
      // a suffix: partition name n gives _n_compacted_<now> and _n_old_<now> under dataDir.
      String now = sdf.format(new Date());
      for (IDataPartitionConfig dpconfig : dataPartitionConfigs) {
        indexLocs.add(new File(dpconfig.getTdbLocation()));

        // compact and old directories
        compactDirs.add(new File(dataDir, String.format("_%s_compacted_%s", dpconfig.getName(), now))); //$NON-NLS-1$
        oldIndexTdbs.add(new File(dataDir, String.format("_%s_old_%s", dpconfig.getName(), now))); //$NON-NLS-1$
      }

      // notify that I'm getting started...
      compactionController.statusChanged(true, false, startTime, nodeId);

      // check to see if we may need to compact based on index size not age (but check again later)
      compactionController.doSizeCheck(indexLocs);
      // Reported with the second flag true through the backup and preparation waits; it is reset
      // to false just before the compaction loop.
      compactionController.statusChanged(true, true, startTime, nodeId);

      // wait until not backed up
      compactionController.isBackupRunning(lqeConfigStore, nodeId);

      // check again to see if we may need to compact based on index size not age
      compactionController.doSizeCheck(indexLocs);

      // wait until the controller is prepared for compaction on this node
      compactionController.prepareForCompaction(lqeConfigStore, nodeId);
      // Polls once a second with no upper bound; the checkpoint lets an abort end the wait by
      // throwing TaskAbortedException.
      while (!compactionController.isPrepared()) {
        taskController.checkpoint();
        Thread.sleep(1000);
      }

      // do the compaction
      compactionController.statusChanged(true, false, startTime, nodeId); // still going, no longer waiting for others

      // Every partition is compacted before any is swapped, so a failure in this loop leaves all
      // live indexes in place. Sizes add up across partitions.
      for (int i = 0; i < indexLocs.size(); i++) {
        taskController.checkpoint();

        File indexLoc = indexLocs.get(i);
        File compactDir = compactDirs.get(i);

        // compute the current index size
        sizeOld += FileUtils.sizeOfDirectory(indexLoc);

        logger.info(MessageFormat.format(Messages.getServerString("CompactionTask.start"), compactDir)); //$NON-NLS-1$

        // do the compaction with the tdb tools
        File dumpFile = CompactionUtils.performCompaction(dataDir, indexLoc, compactDir,
          compactionController.getMaxHeapMB());
        dumpFiles.add(dumpFile);

        // compute the new index size
        sizeNew += FileUtils.sizeOfDirectory(compactDir);
      }
      taskController.checkpoint();

      // close all my dataset providers before swapping in the compacted indexes
      compactionController.closeDatasetProviders();

      // Swaps and deletes one partition at a time; an abort at the checkpoint after the first
      // partition leaves earlier ones already replaced.
      for (int i = 0; i < indexLocs.size(); i++) {
        taskController.checkpoint();

        File indexLoc = indexLocs.get(i);
        File compactDir = compactDirs.get(i);
        File oldIndexTdb = oldIndexTdbs.get(i);

        // swap the compacted index into place
        CompactionRename writer = new CompactionRename(indexLoc, compactDir, oldIndexTdb);
        writer.run();

        // now delete oldIndexTdb
        CompactionUtils.deleteOldIndexTdb(oldIndexTdb, indexLoc);
      }
      status = "success"; //$NON-NLS-1$
      logger.info(Messages.getServerString("CompactionTask.complete")); //$NON-NLS-1$
    }
    catch (KeyValueStoreException e) {
      logger.error(Messages.getServerString("CompactionTask.io")); //$NON-NLS-1$
      logger.debug(e);
      status = "failed"; //$NON-NLS-1$
      details = e.getMessage();
      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    catch (InterruptedException e) {
      // don't log but indicate the task was interrupted
      status = "failed";    //$NON-NLS-1$
      details = e.getMessage();
      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    catch (TaskAbortedException e) {
      logger.info(Messages.getServerString("CompactionTask.aborted"), e); //$NON-NLS-1$
      // An abort counts as warnings rather than failed, and details stay empty.
      status = "warnings"; //$NON-NLS-1$

      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    catch (SecurityException e) {
      logger.error("", e); //$NON-NLS-1$
      status = "failed"; //$NON-NLS-1$
      details = e.getMessage();
      reason = CompactionException.Reason.SECURITY;

      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    catch (DatasetProviderException e) {
      // Not logged here; only the status, message and TDB reason reach the metric.
      status = "failed"; //$NON-NLS-1$
      details = e.getMessage();
      reason = CompactionException.Reason.TDB;

      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    catch (CompactionException e) {
      logger.error(Messages.getServerString("CompactionTask.fatal"), e); //$NON-NLS-1$
      status = "failed"; //$NON-NLS-1$
      details = e.getMessage();
      reason = e.getReason();

      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    catch (Throwable e) {
      logger.error(Messages.getServerString("CompactionTask.fatal"), e); //$NON-NLS-1$
      status = "failed"; //$NON-NLS-1$
      // A null message becomes the text null before the appended note.
      details = e.getMessage() + " " + Messages.getServerString("CompactionTask.log"); //$NON-NLS-1$ //$NON-NLS-2$

      // Need to clean up the failed compaction to restore the system as it was prior to this compaction
      failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
    }
    finally
    {
      // clean up
      for (File dumpFile : dumpFiles) {
        // Dump files are removed on success and failure alike; a null entry from performCompaction
        // is skipped.
        if (dumpFile != null && dumpFile.exists()) {
          dumpFile.delete();
        }
      }
      // A failure here is only logged at debug level so the metric and final status are still
      // written.
      try {
        compactionController.compactionDone();
      } catch (Exception e) {
        logger.debug(e);
      }

      // write out the metrics
      writeMetric(startTime, System.currentTimeMillis(), status, sizeNew, sizeOld, details, reason);

      // indicate I'm no longer doing work (instead of a timeout)
      try {
        compactionController.statusChanged(false, false, startTime, nodeId);
      }
      catch (IOException e) {
        logger.debug(e);
      }
    }
  }

  /**
   *  write out a metric about this completed LQE compaction task
   * @param start
   * @param end
   * @param status
   * @param sizeNew
   * @param sizeOld
   * @param details
   * @param reason
   */
  private void writeMetric(long start, long end, String status, long sizeNew, long sizeOld,
    String details, CompactionException.Reason reason)
  {
    // Zero sizes, as when the run fails before any partition is measured, are sent as empty
    // strings. byteCountToDisplaySize rounds down to whole units: 1,572,864 bytes shows as 1 MB.
    CompactionTaskMetrics metric = new CompactionTaskMetrics(status, start, end,
      sizeNew > 0 ? FileUtils.byteCountToDisplaySize(sizeNew) : "", //$NON-NLS-1$
      sizeOld > 0 ? FileUtils.byteCountToDisplaySize(sizeOld) : "", //$NON-NLS-1$
      nodeId, details!=null ? details : "",  //$NON-NLS-1$
      reason.name());

    // The metric is stamped with the end time, not the start.
    Metric m = new Metric(MetricType.compaction, metric.toString(false), (Long)end);
    metrics.push(m);
  }

  private void failureCleanup(List<File> compactDirs, List<File> oldIndexTdbs,
    List<File> indexLocs)
  {
    for (int i = 0; i < indexLocs.size(); i++) {
      File compactDir = compactDirs.get(i);
      File oldIndexTdb = oldIndexTdbs.get(i);
      File indexLoc = indexLocs.get(i);

      // This returns, not continues: the first partition whose compacted directory is missing ends
      // cleanup, and later partitions are not visited.
      if (compactDir==null || !compactDir.exists()) {
        return;
      }

      // Need to make sure that the oldIndexTdb is named back to the index db
      if (oldIndexTdb.exists()) {
        // Puts a moved-aside index back at the live path before the compacted copy is deleted.
        oldIndexTdb.renameTo(indexLoc);
      }
      // delete the compacted dir
      try {
        FileUtils.deleteDirectory(compactDir);
      } catch (IOException e) {
        logger.warn(Messages.getServerString("CompactionTask.err.cleanup"), e); //$NON-NLS-1$
      }
    }
  }

}
