/*
 * Singleton client-side implementation of index, delete, search and clear for the full-text index.
 * Each operation wraps its work in a Callable. It returns early if the monitor is already
 * canceled, runs the work through runWithIndexRebuild, and always calls done() on a non-null
 * monitor. runWithIndexRebuild holds the shared read lock while the work runs. If the index
 * reports an outdated format, it swaps to the write lock, deletes the index directory, restarts
 * indexing and retries the work once.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.client.IClientFullText;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.IIndexManager;
import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;
import com.ibm.team.fulltext.common.internal.query.IQueryManager;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContextManagerService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.lucene.index.IndexFormatTooOldException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class ClientFullTextImpl implements IClientFullText {

	/**
	 * Sole instance; the private constructor prevents others.
	 */
	static final IClientFullText fgInstance = new ClientFullTextImpl();

	/**
	 * Passed as the context manager to every index manager call.
	 */
	private static final IContextManagerService NO_OP_CONTEXT_MGR = new NoOpContextManagerService();

	// For Indexing the Lock must be a ReentrantReadWriteLock although its only
	// the ReadLock used here. It is needed later on if a IndexFormatTooOld
	// Condition happens.
	private static final ReentrantReadWriteLock indexRebuildLock = new ReentrantReadWriteLock();

	private ClientFullTextImpl() {
		// do nothing
	}
	
	public void index(final Collection<IInformationArtifact> artifacts, final IProgressMonitor monitor)
			throws FulltextException {
		Callable<Void> job = new Callable<Void>() {
			public Void call() throws Exception {
				IIndexManager indexManager = IndexManagerImpl.getInstance();

				// Starts empty and is handed to the index manager; the same map is then persisted
				// as the last-indexed times per type.
				Map<String, Long> mapTypeToModified = new HashMap<String, Long>();
				indexManager.index(artifacts, true, NO_OP_CONTEXT_MGR, mapTypeToModified, monitor);
				indexManager.storeLastIndexedTime(mapTypeToModified);

				return null;
			}
		};
		
		try {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			
			// A null result, from cancellation, is ignored because the operation returns nothing.
			runWithIndexRebuild(job, monitor);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}

	}

	public void delete(final URIReference reference, final URIReference container, final IProgressMonitor monitor)
			throws FulltextException {
		Callable<Void> job = new Callable<Void>() {
			public Void call() throws Exception {
				// first remove the index document
				IIndexManager indexManager = IndexManagerImpl.getInstance();
				indexManager.delete(reference, container, NO_OP_CONTEXT_MGR, monitor);

				// Records the current time as the last-indexed time for the deleted reference's
				// type.
				indexManager.storeLastIndexedTime(reference.getType(), System.currentTimeMillis());
				return null;
			}
		};
		
		try {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			
			runWithIndexRebuild(job, monitor);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	public List<IScoredResult> find(String queryString, String[] scopes, String constrainType, UUID [] projects, boolean sortByDate, IProgressMonitor monitor)
			throws FulltextException {
		// Chains to the fuller overload with a null language, which in turn passes null front-side
		// URIs.
		return find(queryString, null, scopes, constrainType, projects, sortByDate, monitor);
	}

	public List<IScoredResult> find(String queryString, String language, String[] scopes, String constrainType, UUID [] projects, boolean sortByDate, IProgressMonitor monitor)
			throws FulltextException {
		return find(queryString, language, scopes, constrainType, projects, null, sortByDate, monitor);
	}

	public List<IScoredResult> find(final String queryString, final String language, final String[] scopes,
			final String constrainType, final UUID [] owners, final String[] frontSideUris, final boolean sortByDate, IProgressMonitor monitor) throws FulltextException {
		Callable<List<IScoredResult>> job = new Callable<List<IScoredResult>>() {
			public List<IScoredResult> call() throws Exception {
		        // The owners array is forwarded as the query's owner constraint alongside the
		        // front-side URIs.
		        return IQueryManager.INSTANCE.find(Collections.EMPTY_LIST, owners, frontSideUris, queryString, language, scopes, constrainType,
		        		0, 0, sortByDate, null);
			}
		};
		
		try {
			// Checked inside the try, so a null query still results in monitor.done() before the
			// assertion error propagates.
			Assert.isNotNull(queryString);
			
			if (monitor != null && monitor.isCanceled()) {
				return Collections.emptyList();
			}
		
			// Null comes back when the monitor is canceled before the call, and is turned into an
			// empty list so callers never get null.
			List<IScoredResult> result = runWithIndexRebuild(job, monitor);
			if (result == null) {
				return Collections.emptyList();
			}
			
			return result;
		} finally {	
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	public void clear(IProgressMonitor monitor) throws FulltextException {
		Callable<Void> job = new Callable<Void>() {
			public Void call() throws Exception {
				IndexManagerImpl.getInstance().clear();
				return null;
			}
		};
		
		try {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			
			runWithIndexRebuild(job, monitor);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * At most two attempts. Trace: the first call throws a FulltextException caused by
	 * IndexFormatTooOldException, so the read lock becomes the write lock, the index is rebuilt,
	 * and the second attempt runs while holding the write lock. Any other FulltextException, or
	 * one on the second attempt, is rethrown; runtime exceptions pass through unchanged; other
	 * checked exceptions are wrapped in FulltextException.
	 */
	private <V> V runWithIndexRebuild(Callable<V> callable, IProgressMonitor monitor) throws FulltextException {
		indexRebuildLock.readLock().lock();
		try {
			for (int i = 0;  i <= 1; ++i) {
				if (monitor != null && monitor.isCanceled()) {
					return null;
				}
				
				try {
					return callable.call();
				} catch (FulltextException ex) {
					// an index in an outdated format is rebuilt once, then the call is retried
					if (i == 0 && ex.getCause() instanceof IndexFormatTooOldException) {
						// A ReentrantReadWriteLock read hold cannot be upgraded, so it is released
						// first; taking the write lock then waits for other readers to finish.
						indexRebuildLock.readLock().unlock();
						indexRebuildLock.writeLock().lock();

						// hold the write lock and delete the index
						IndexManagerImpl.getInstance().deleteFulltextDirectory("com.ibm.team.fulltext.client"); //$NON-NLS-1$

						// restart fulltext indexing
						FullTextClientPlugin.getDefault().restartFullTextIndexing();
					} else {
						throw ex;
					}
				} catch (RuntimeException ex) {
					throw ex;
				} catch (Exception e) {
					throw new FulltextException(e);
				}
			}
		} finally {
			// Releases whichever lock this thread ended up with: the write lock after a rebuild,
			// otherwise its read hold.
			if (indexRebuildLock.isWriteLockedByCurrentThread()) {
				indexRebuildLock.writeLock().unlock();
			} else if (indexRebuildLock.getReadHoldCount() > 0) {
				indexRebuildLock.readLock().unlock();
			}
		}
		
		return null;
	}
}
