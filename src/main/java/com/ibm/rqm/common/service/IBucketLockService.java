package com.ibm.rqm.common.service;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

/**
 * Runs work in a transaction under a lock on a bucket, named by a process area, a bucket type
 * and a key, so that concurrent runs for the same bucket (e.g. saves that claim the same unique
 * name) are serialised.
 */
public interface IBucketLockService {

	/**
	 * Runs the work in a transaction while holding the lock of the bucket.
	 *
	 * @param processArea the process area of the bucket, or null for none
	 * @param bucketType the type of the bucket, e.g. an item type's name
	 * @param key the key of the bucket within its type, e.g. a name
	 * @return what the work returns
	 */
	<T> T runInTransactionS(ITransactionRunnable<T> runnable, IProcessAreaHandle processArea, String bucketType, String key)
			throws TeamRepositoryException;

	/**
	 * As {@link #runInTransactionS(ITransactionRunnable, IProcessAreaHandle, String, String)},
	 * for a bucket with a number as its key; the work is run again where its transaction fails in
	 * a way that may pass on a retry.
	 *
	 * @return what the work returns
	 */
	<T> T runInTransactionWithRetry(ITransactionRunnable<T> runnable, IProcessAreaHandle processArea, String bucketType, int key)
			throws TeamRepositoryException;
}
