package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * What a compaction task asks of the node it runs on: to wait for its backups, to check the disk
 * space, to stop indexing and close the datasets before the compaction and to bring them back
 * after it, and to record the task's status.
 */
public interface ICompactionController {

	/**
	 * Returns once no backup runs on the node.
	 */
	public void isBackupRunning(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws IOException, InterruptedException;

	/**
	 * Stops the node's indexing so that its datasets can be compacted.
	 */
	public void prepareForCompaction(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws CompactionException, IOException;

	/**
	 * @throws CompactionException when the disks of the indexes have too little room for the compaction
	 */
	public void doSizeCheck(List<File> indexLocs) throws CompactionException;

	/**
	 * @return whether the node is ready for the compaction
	 */
	public boolean isPrepared();

	/**
	 * Closes the node's dataset providers.
	 */
	public void closeDatasetProviders() throws DatasetProviderException;

	/**
	 * Records the compaction's status for the node.
	 */
	public void statusChanged(boolean running, boolean waiting, long startTime, String nodeId) throws IOException;

	/**
	 * Reopens the datasets and restarts indexing after the compaction.
	 */
	public void compactionDone() throws DatasetProviderException;

	/**
	 * @return the heap, in megabytes, of the process that compacts
	 */
	public int getMaxHeapMB();
}
