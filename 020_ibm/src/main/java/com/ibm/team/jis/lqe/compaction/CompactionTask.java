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
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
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
 *
 * The CompactionTask contains the methods that control the Compaction Service. The service takes the data partition configurations as a param in the constructor and then runs through the compaction steps. 
 * <p> 
 * The task checks in with its ITaskController, which allows it to be aborted.
 *
 */
public class CompactionTask implements Runnable{
	/**
	 * Each run writes the compacted and old copies of a partition as directories named
	 * "_<name>_compacted_<stamp>" and "_<name>_old_<stamp>" under dataDir.
	 */
	private static final Log logger = LogFactory.getLog(CompactionTask.class);
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");

	
	private final String nodeId;
	private final ICompactionController compactionController;
	private final IDispatcher<HealthMetric> metrics;
	private final ITaskController taskController; 
	private final Collection<IDataPartitionConfig> dataPartitionConfigs;
	private final IKeyValueStore<ConfigStoreId> lqeConfigStore;
	private final File dataDir;

	/**
	 * Task responsible for the compaction of the given data partitions.
	 * 
	 *
	 * @param taskController
	 *            Controller used to check whether the task was aborted.
	 * @param nodeId
	 *            The node running the compaction.
	 * @param dataPartitionConfigs
	 *            The data partitions which need to be compacted
	 */
	public CompactionTask(ITaskController taskController, String nodeId, Collection<IDataPartitionConfig> dataPartitionConfigs, IKeyValueStore<ConfigStoreId> lqeConfigStore,	File dataDir, ICompactionController compactionController,IDispatcher<HealthMetric> metrics) {


		// Every argument is required; a null one fails here rather than midway through a
		// compaction.
		if(nodeId==null) throw new IllegalArgumentException("nodeId can not be null");
		if(taskController==null) throw new IllegalArgumentException("TaskController can not be null");
		if(dataPartitionConfigs==null) throw new IllegalArgumentException("dataPartitionConfigs can not be null");
		if(lqeConfigStore==null) throw new IllegalArgumentException("store can not be null");
		if(dataDir==null)throw new IllegalArgumentException("App data directory cannot be null");
		if(metrics==null) throw new IllegalArgumentException("Metrics Store can not be null");
		if(compactionController==null) throw new IllegalArgumentException("Maintainable can not be null");

		this.compactionController = compactionController;
		this.dataPartitionConfigs = dataPartitionConfigs;
		this.lqeConfigStore	= lqeConfigStore;
		this.nodeId = nodeId;		
		this.metrics = metrics;
		this.taskController = taskController;
		this.dataDir = dataDir;
}


	
	/**
	 * Guts of the compaction service.
	 */
	@Override
	public void run() {

		long startTime =  System.currentTimeMillis();
		String status = "";
		String details = "";
		long sizeNew= 0;
		long sizeOld = 0;
		Reason reason = Reason.OTHER; 
		List<File> dumpFiles =  new ArrayList<File>();


		List<File> indexLocs = new ArrayList<File>();
		List<File> compactDirs = new ArrayList<File>();
		List<File> oldIndexTdbs = new ArrayList<File>();

		try {

			// The stamp is taken once, so every directory from one run shares the same suffix.
			String now = sdf.format(new Date());

			for(IDataPartitionConfig dpconfig : this.dataPartitionConfigs){	


				//any dataset besides History can be compacted
				if(!dpconfig.getName().equals(DataPartitionConfigKey.HISTORY_KEY.getName())){
					// indexLocs, compactDirs and oldIndexTdbs are parallel lists: index i in each
					// refers to the same partition, and failureCleanup relies on that.
					indexLocs.add(new File(dpconfig.getTdbLocation()));
					compactDirs.add(new File(dataDir,String.format("_%s_compacted_%s", dpconfig.getName(), now)));
					oldIndexTdbs.add(new File(dataDir,String.format("_%s_old_%s", dpconfig.getName(),now)));
				}
			}

			//advertise to the nodes that compaction is in progress.
			this.compactionController.statusChanged(true, false, startTime,nodeId);



			//check disk space.
			this.compactionController.doSizeCheck(indexLocs);

			this.compactionController.statusChanged(true, true, startTime,nodeId);


			//poll until waiting for the backup reports completion.
			while(!this.compactionController.waitForBackup(lqeConfigStore,nodeId,30));


			// part 2 of size check
			this.compactionController.doSizeCheck(indexLocs);


			// This only starts preparation; the loop below polls once a second until it is done,
			// and checkpoint ends the wait on abort.
			this.compactionController.prepareForCompaction(lqeConfigStore,nodeId); 


			while(!this.compactionController.isPrepared()){
				//checkpoint will throw a TaskAbortedException if the task was aborted.
				taskController.checkpoint();
				//fixed time delay between signals.. hardcoded.
				Thread.sleep(1000);
			}

			//ok to start now
			this.compactionController.statusChanged(true, false,startTime,nodeId); 


			// All partitions are compacted into new directories before any live index is touched,
			// so a failure here leaves the original TDBs in place. sizeOld is measured before each
			// compaction, and both sizes add up across partitions.
			for(int i = 0 ; i < indexLocs.size(); i++){

				taskController.checkpoint();

				File indexLoc = indexLocs.get(i);
				File compactDir = compactDirs.get(i);
				sizeOld += FileUtils.sizeOfDirectory(indexLoc); 
				logger.info(MessageFormat.format(Messages.getServerString("CompactionTask.start"),compactDir)); //$NON-NLS-1$

				// Dump files are collected so the finally block deletes them on success or
				// failure. Null entries are tolerated there.
				dumpFiles.add(CompactionUtils.performCompaction(dataDir,indexLoc,compactDir,this.compactionController.getMaxHeapMB()));

				sizeNew += FileUtils.sizeOfDirectory(compactDir);
			}

			taskController.checkpoint();

			// Close all TDB handles..
			this.compactionController.closeDatasetProviders();

			// Each partition is swapped and its old copy deleted before the next one starts. An
			// abort partway through leaves the earlier partitions already swapped.
			for(int i = 0 ; i < indexLocs.size(); i++){

				taskController.checkpoint();

				File indexLoc = indexLocs.get(i);
				File compactDir = compactDirs.get(i);
				File oldIndexTdb  = oldIndexTdbs.get(i);

				//move files from indexTdb to oldIndexTdb and then compactDir to indexTdb
				CompactionRename writer = new CompactionRename(indexLoc,compactDir,oldIndexTdb);
				writer.run();  

				//remove the old index TDB now that the compacted one is in place.
				CompactionUtils.deleteOldIndexTdb(oldIndexTdb,indexLoc);
			}


			status = "success";//$NON-NLS-1$
			logger.info(Messages.getServerString("CompactionTask.complete")); //$NON-NLS-1$


		} catch (KeyValueStoreException ie) {
			logger.error(Messages.getServerString("CompactionTask.io")); //$NON-NLS-1$
			logger.debug(ie);

			status = "failed"; //$NON-NLS-1$
			details = ie.getMessage();

			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);

		} catch (InterruptedException e) {
			status = "failed"; //$NON-NLS-1$
			details = e.getMessage();

			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);

		} catch (TaskAbortedException e){
			// An abort is reported as "warnings" with no details, not as "failed".
			logger.info(Messages.getServerString("CompactionTask.aborted"),e); //$NON-NLS-1$
			status = "warnings"; //$NON-NLS-1$
			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);


		} catch (SecurityException se) {
			logger.error("" ,se); 

			status = "failed"; //$NON-NLS-1$
			details = se.getMessage();
			reason = Reason.SECURITY;

			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);

		}  catch (DatasetProviderException e) {
			status = "failed"; //$NON-NLS-1$
			details = e.getMessage();
			reason = Reason.TDB;

			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);
		} catch (CompactionException e) {
			logger.error(Messages.getServerString("CompactionTask.fatal"), e); //$NON-NLS-1$

			status = "failed"; //$NON-NLS-1$
			details = e.getMessage();
			reason = e.getReason();

			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);

		} catch (Throwable e) {
			logger.error(Messages.getServerString("CompactionTask.fatal"), e); //$NON-NLS-1$

			status = "failed"; //$NON-NLS-1$
			details = e.getMessage() + " " + Messages.getServerString("CompactionTask.log"); //$NON-NLS-1$ //$NON-NLS-2$

			failureCleanup(compactDirs,oldIndexTdbs,indexLocs);

		} finally {

			// The cleanup order matters. compactionDone and statusChanged each catch their own
			// errors, so the metric is always written and the in-progress status is always cleared
			// last.
			for(File dump : dumpFiles){
				if(dump!=null && dump.exists()){
					dump.delete();
				}
			}

			try {
				compactionController.compactionDone();
			} catch (Exception e) {
				logger.error(e);
			}

			long endTime = System.currentTimeMillis();


			writeMetric(startTime,endTime,status,sizeNew,sizeOld,details,reason);


			try {
				compactionController.statusChanged(false, false, startTime,nodeId);
			} catch (IOException e) {
				logger.error(e);
			}

		}

	}




	private void writeMetric(long start, long end, String status,long sizeNew, long sizeOld, String details, Reason reason) { 


		// A size of 0, which means compaction never measured it, becomes an empty string. Other
		// sizes are rounded down for display, for example 1536 bytes becomes "1 KB".
		CompactionTaskMetrics metric =  new CompactionTaskMetrics(status, start, end, 
				sizeNew > 0 ? FileUtils.byteCountToDisplaySize(sizeNew) : "", sizeOld > 0 ? FileUtils.byteCountToDisplaySize(sizeOld) : "", //$NON-NLS-1$ //$NON-NLS-2$
						nodeId, details != null ? details : "", reason.name()); //$NON-NLS-1$


		HealthMetric m = new HealthMetric(HealthMetricType.compaction,metric.toString(false),end);
		metrics.push(m);

	}



	/**
	 * For each partition, this moves an existing old copy back to the index location, then deletes
	 * the compacted directory. It stops at the first partition whose compacted directory is null
	 * or missing.
	 */
	private void failureCleanup(List<File> compactDirs, List<File> oldIndexTdbs,List<File> indexLocs) {


		for(int i = 0 ; i < indexLocs.size(); i++){

			File compactDir = compactDirs.get(i);
			File oldIndexTdb  = oldIndexTdbs.get(i);
			File indexLoc = indexLocs.get(i);

			if(compactDir==null) return;
			if(!compactDir.exists()) return;

			if(oldIndexTdb.exists()){
				//this would be bad, since tdb gone and compaction attempt failed.
				//move this back to indexLoc
				oldIndexTdb.renameTo(indexLoc);
			}

			try {
				FileUtils.deleteDirectory(compactDir);
			} catch (IOException e) {
				logger.warn(Messages.getServerString("CompactionTask.err.cleanup"),e); //$NON-NLS-1$
			}

		}



	}

}
