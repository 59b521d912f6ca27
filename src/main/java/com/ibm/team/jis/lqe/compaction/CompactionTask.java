/*
 * Runs an offline compaction of every data partition's TDB store and swaps each compacted copy
 * into the original location. The flow is: derive the per-partition directories, run the size and
 * backup checks, ask the controller to prepare and poll until it is ready, compact each store into
 * a timestamped sibling directory, close the dataset providers, then rename and delete the old
 * copies. Every failure path calls failureCleanup to restore and remove directories. The finally
 * block deletes dump files, signals compactionDone, pushes a health metric and resets the status,
 * whether the run succeeded or not.
 */
package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.compaction.CompactionException.Reason;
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

public class CompactionTask implements Runnable {

	private static final Log logger = LogFactory.getLog(CompactionTask.class);

	// timestamp suffix for the compacted and old directory names
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");

	private final String nodeId;
	private final ICompactionController compactionController;
	private final IDispatcher<HealthMetric> metrics;
	private final ITaskController taskController;

	/**
	 * Only iterated, in its own order; that order fixes the index used in the four parallel lists
	 * built in run.
	 */
	private Collection<IDataPartitionConfig> dataPartitionConfigs;
	private IKeyValueStore<ConfigStoreId> lqeConfigStore;
	private File dataDir;

	/**
	 * Every argument is required; any null one throws IllegalArgumentException before any field is
	 * set.
	 */
	public CompactionTask(ITaskController taskController, final String nodeId,
			Collection<IDataPartitionConfig> dataPartitionConfigs,
			IKeyValueStore<ConfigStoreId> lqeConfigStore, File dataDir,
			ICompactionController compactionController,
			IDispatcher<HealthMetric> metrics) {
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
	public void run() {
		// Serves both as the metric start time and as the value passed to every statusChanged call
		// of this run.
		long startTime = System.currentTimeMillis();
		// Stays empty if a Throwable escapes before a handler sets it, and is reported as empty in
		// the metric.
		String status = "";
		String details = "";
		long sizeNew = 0;
		long sizeOld = 0;
		// Stays OTHER unless the SECURITY, TDB or CompactionException handler replaces it.
		Reason reason = Reason.OTHER; // default

		// The database directories are taken from the partition configs' TDB locations.
		List<File> dumpFiles = new ArrayList<File>();
		// These lists are index-aligned: entry i of each belongs to the i-th partition config, and
		// the loops and failureCleanup rely on this.
		List<File> indexLocs = new ArrayList<File>();
		List<File> compactDirs = new ArrayList<File>();
		List<File> oldIndexTdbs = new ArrayList<File>();
		
		try {
			// One timestamp for the whole run gives all partitions the same suffix, so a partition
			// named main yields _main_compacted_<ts> and _main_old_<ts> under dataDir.
			String now = sdf.format(new Date());
			for (IDataPartitionConfig dpconfig : dataPartitionConfigs) {
				indexLocs.add(new File(dpconfig.getTdbLocation()));
				compactDirs.add(new File(dataDir, String.format("_%s_compacted_%s", dpconfig.getName(), now)));
				oldIndexTdbs.add(new File(dataDir, String.format("_%s_old_%s", dpconfig.getName(), now)));
			}

			// The flag pairs sent in order are (true,false), then (true,true), back to
			// (true,false) once preparation finishes, and (false,false) in finally.
			compactionController.statusChanged(true, false, startTime, nodeId);

			// initial size check
			compactionController.doSizeCheck(indexLocs);

			compactionController.statusChanged(true, true, startTime, nodeId);

			// check to see that backup isn't already running
			compactionController.isBackupRunning(lqeConfigStore, nodeId);

			// do another check right before we take down LQE
			compactionController.doSizeCheck(indexLocs);

			// prepare and wait until the controller reports it is ready
			compactionController.prepareForCompaction(lqeConfigStore, nodeId);

			// Polls once a second; checkpoint lets a cancellation surface as TaskAbortedException
			// while waiting instead of blocking forever.
			while (!compactionController.isPrepared()) {
				taskController.checkpoint();
				Thread.sleep(1000);
			}

			// now update status to later stages
			compactionController.statusChanged(true, false, startTime, nodeId);

			// The original stores are still in place here, so an abort in this loop only leaves
			// compacted directories for failureCleanup to delete.
			for (int i = 0; i < indexLocs.size(); i++) {
				taskController.checkpoint();

				File indexLoc = indexLocs.get(i);
				File compactDir = compactDirs.get(i);

				// Measured before compaction, so sizeOld and sizeNew together give the before and
				// after totals for the metric.
				sizeOld += FileUtils.sizeOfDirectory(indexLoc);
				logger.info(MessageFormat.format(Messages.getServerString("CompactionTask.start"), compactDir));
				// Returned dump files are collected so finally can delete them even if a later
				// partition fails.
				dumpFiles.add(CompactionUtils.performCompaction(dataDir, indexLoc, compactDir,
						compactionController.getMaxHeapMB()));
				sizeNew += FileUtils.sizeOfDirectory(compactDir);
			}

			// point of no return: check if the task has been cancelled. If so, shut with error.
			taskController.checkpoint();

			// all datasetproviders must be closed before the rename step.
			compactionController.closeDatasetProviders();

			// Runs only after the providers are closed; each iteration renames one partition and
			// then removes its old copy.
			for (int i = 0; i < indexLocs.size(); i++) {
				taskController.checkpoint();

				File indexLoc = indexLocs.get(i);
				File compactDir = compactDirs.get(i);
				File oldIndexTdb = oldIndexTdbs.get(i);
				CompactionRename writer = new CompactionRename(indexLoc, compactDir, oldIndexTdb);
				writer.run();
				
				CompactionUtils.deleteOldIndexTdb(oldIndexTdb, indexLoc);
			}
			
			status = "success";
			logger.info(Messages.getServerString("CompactionTask.complete"));
		} catch (KeyValueStoreException ex) {
			logger.error(Messages.getServerString("CompactionTask.io"));
			logger.debug(ex);
			status = "failed";
			details = ex.getMessage();
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} catch (InterruptedException e) {
			status = "failed";
			details = e.getMessage();
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} catch (TaskAbortedException e) {
			logger.info(Messages.getServerString("CompactionTask.aborted"), e);
			status = "warnings";
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} catch (SecurityException e) {
			logger.error("", e); //$NON-NLS-1$
			status = "failed";
			details = e.getMessage();
			reason = Reason.SECURITY;
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} catch (DatasetProviderException e) {
			status = "failed";
			details = e.getMessage();
			reason = Reason.TDB;
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} catch (CompactionException e) {
			logger.error(Messages.getServerString("CompactionTask.fatal"), e);
			status = "failed";
			details = e.getMessage();
			reason = e.getReason();
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} catch (Throwable t) { // be really sure we catch everything here
			logger.error(Messages.getServerString("CompactionTask.fatal"), t);
			status = "failed";
			details = t.getMessage() + " " + Messages.getServerString("CompactionTask.log"); //$NON-NLS-1$ //$NON-NLS-2$
			failureCleanup(compactDirs, oldIndexTdbs, indexLocs);
		} finally {
			// Entries can be null or already gone; both are skipped.
			for (File dumpFile : dumpFiles) {
				if (dumpFile != null && dumpFile.exists()) {
					dumpFile.delete();
				}
			}

			// A failure here is only logged so that the metric and the final status reset still
			// happen.
			try {
				compactionController.compactionDone();
			} catch (Exception ex) {
				// swallow on the uncommon chance this doesn't work
				logger.debug(ex);
			}

			writeMetric(startTime, System.currentTimeMillis(), status, sizeNew, sizeOld, details, reason);

			try {
				compactionController.statusChanged(false, false, startTime, nodeId);
			} catch (IOException e) {
				logger.debug(e);
			}
		}

	}

	/**
	 * Zero sizes become empty strings rather than a formatted size, and a null details becomes an
	 * empty string, so a run that failed before any compaction reports blank sizes.
	 */
	private void writeMetric(long start, long end, String status, long sizeNew, long sizeOld, String details,
			Reason reason) {
		CompactionTaskMetrics metric = new CompactionTaskMetrics(status, start, end,
				(sizeNew > 0 ? FileUtils.byteCountToDisplaySize(sizeNew) : ""),
				(sizeOld > 0 ? FileUtils.byteCountToDisplaySize(sizeOld) : ""), nodeId, (details != null ? details : ""),
				reason.name());

		HealthMetric m = new HealthMetric(HealthMetricType.compaction, metric.toString(false), end);
		metrics.push(m);
	}

	/**
	 * Walks the partitions in index order and stops at the first whose compacted directory does
	 * not exist, leaving later partitions untouched.
	 */
	private void failureCleanup(List<File> compactDirs, List<File> oldIndexTdbs, List<File> indexLocs) {
		for (int i = 0; i < indexLocs.size(); i++) { 
			File compactDir = compactDirs.get(i);
			File oldIndexTdb = oldIndexTdbs.get(i);
			File indexLoc = indexLocs.get(i);
			
			if (compactDir == null || !compactDir.exists()) {
				return;
			}
			
			// If the rename already moved the original store to the old name, it is moved back to
			// its original location before the compacted copy is deleted.
			if (oldIndexTdb.exists()) {
				oldIndexTdb.renameTo(indexLoc);
			}
			
			try {
				// A delete failure is only logged, so the remaining partitions are still
				// processed.
				FileUtils.deleteDirectory(compactDir);
			} catch (IOException e) {	
				logger.warn(Messages.getServerString("CompactionTask.err.cleanup"), e);
			}
		}
		
	}
}
