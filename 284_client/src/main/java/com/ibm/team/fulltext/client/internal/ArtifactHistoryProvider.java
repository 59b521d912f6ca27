/*
 * Keeps the client full-text index in step with shared repository items. Construction queues every
 * known shared item of each item type that has a registered factory contribution, and registers
 * for changes to those types; change events become index or delete tasks. One background system
 * job works through the queue. It snapshots the tasks and turns each into an artifact through its
 * type's factory. It indexes additions as one batch, then deletes removed artifacts one by one,
 * and finally drops the processed tasks from the queue. A stop flag, shared by the provider and
 * the job, halts queuing and processing; it is set by stop() or when the full-text store reports a
 * failure.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.fulltext.client.IClientFullText;
import com.ibm.team.fulltext.client.IInformationArtifactFactory;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ArtifactHistoryProvider implements ISharedItemChangeListener {

	/**
	 * The job's belongsTo matches this value, which lets stop() cancel the job through the job
	 * manager without holding a reference to it.
	 */
	public static final Object INDEX_JOB_FAMILY = ArtifactHistoryProvider.class;

	/**
	 * Pairs an item with whether it was removed; the flag is passed to the factory and decides
	 * whether the artifact is indexed or deleted.
	 */
	private class IndexTask {
		
		private boolean fIsDelete;
		private IItem fItem;

		IndexTask(IItem item, boolean isDelete) {
			fItem = item;
			fIsDelete = isDelete;
		}
		
		IItem getItem() {
			return fItem;
		}
		
		boolean isDelete() {
			return fIsDelete;
		}

	}

	/**
	 * Single queue-draining job per provider; a task is removed from the queue only after a run
	 * reaches the end, so tasks queued during a run are left for the next one.
	 */
	private class IndexSubmissionJob extends FoundationJob {

		/**
		 * Writers (submit and the final removal) take the write lock; the snapshot at the start of
		 * a run takes the read lock.
		 */
		private ReadWriteLock fQueueLock = new ReentrantReadWriteLock();
		private List<IndexTask> fIndexingQueue = new LinkedList<IndexTask>();

		IndexSubmissionJob() {
			super(""); //$NON-NLS-1$
			setUser(false);
			// System job with an empty name, so it runs in the background without user-visible
			// progress.
			setSystem(true);
		}

		public boolean belongsTo(Object family) {
			return INDEX_JOB_FAMILY.equals(family);
		}
		
		/**
		 * Appends before scheduling so the run sees the new tasks; once stopped, tasks still
		 * accumulate but the job is no longer scheduled.
		 */
		void submit(List<IndexTask> items) {
			Lock writeLock = fQueueLock.writeLock();
			writeLock.lock();
			try {
				fIndexingQueue.addAll(items);
				if (!fIsStopped) {
					// Scheduling an Eclipse job that is already running makes it run again after
					// it finishes, so tasks added mid-run are still picked up.
					schedule();
				}
			} finally {
				writeLock.unlock();
			}
		}

		@Override
		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			if (isCanceled(monitor)) {
				return Status.CANCEL_STATUS;
			}

			// copy the tasks so we do not need to lock the list in the whole loop
			List<IndexTask> tasks = new ArrayList<IndexTask>();
			Lock readLock = fQueueLock.readLock();
			readLock.lock();
			try {
				tasks.addAll(fIndexingQueue);
			} finally {
				readLock.unlock();
			}

			if (isCanceled(monitor)) {
				return Status.CANCEL_STATUS;
			}

			// Deletes will be processed last, we collect them separately
			List<IInformationArtifact> submissions = new ArrayList<IInformationArtifact>();
			List<IInformationArtifact> deletions = new ArrayList<IInformationArtifact>();
			for (IndexTask task : tasks) {
				if (isCanceled(monitor)) {
					return Status.CANCEL_STATUS;
				}

				try {
					// Items whose type has no factory, or whose factory is disabled or returns
					// null, are skipped silently; any exception is logged and only that task is
					// lost.
					IInformationArtifactFactory factory = getFactory(toArtifactTypeId(task.getItem().getItemType()));
					if (factory != null) {
						IInformationArtifact artifact = factory.create(task.getItem(), task.isDelete(), monitor);
						if (artifact != null) {
							if (task.isDelete()) {
								deletions.add(artifact);
							} else {
								submissions.add(artifact);
							}
						}
					}
				} catch (Exception e) {
					FullTextClientPlugin.getDefault().log(e);
				}
			}

			if (isCanceled(monitor)) {
				return Status.CANCEL_STATUS;
			}

			if (!submissions.isEmpty()) {
				try {
					// All additions go to the store in one call; on failure the stop flag makes
					// the next cancel check return, so deletions are skipped and the snapshot
					// stays queued.
					fPersonalFullText.index(submissions, monitor);
				} catch (FulltextException e) {
					// stop any further indexing after a failure
					FullTextClientPlugin.getDefault().log(e);
					fIsStopped = true;
				}
			}

			if (isCanceled(monitor)) {
				return Status.CANCEL_STATUS;
			}

			// Deletions run after the batch index. A failure here sets the stop flag but does not
			// end the loop, so the remaining deletions are still attempted.
			for (IInformationArtifact artifactToDelete : deletions) {
				try {
					fPersonalFullText.delete(artifactToDelete.getId(), artifactToDelete.getContainerId(), monitor);
				} catch (FulltextException e) {
					// stop any further indexing after a failure
					FullTextClientPlugin.getDefault().log(e);
					fIsStopped = true;
				}
			}

			Lock writeLock = fQueueLock.writeLock();
			writeLock.lock();
			try {
				// IndexTask does not override equals, so removal matches by identity and removes
				// only the snapshotted tasks, not ones submitted during this run.
				fIndexingQueue.removeAll(tasks);
			} finally {
				writeLock.unlock();
			}
			
			return Status.OK_STATUS;
		}
		
		private boolean isCanceled(IProgressMonitor monitor) {
			// Treats the plugin being stopped, or this provider being stopped, the same as a user
			// cancel.
			return monitor.isCanceled() || FullTextClientPlugin.isStopped() || fIsStopped;
		}
	}

	private final IClientFullText fPersonalFullText;
	private final Map<String, ArtifactFactoryContribution> fArtifactFactories;
	private final IndexSubmissionJob fIndexJob;
	private final ITeamRepository fRepository;
	
	/**
	 * Set by stop() or by a store failure and never reset here, so a stopped provider stays inert.
	 */
	private boolean fIsStopped = false;
	
	/**
	 * The map is keyed by artifact type id, as built by toArtifactTypeId; only types present in it
	 * are queued or listened to.
	 */
	public ArtifactHistoryProvider(ITeamRepository repository, IClientFullText personalFullText, Map<String, ArtifactFactoryContribution> humanArtifacts) {
		fRepository = repository;
		fPersonalFullText = personalFullText;
		fArtifactFactories = humanArtifacts;
		fIndexJob = new IndexSubmissionJob();
		init();
	}
	
	private void init() {
		IItemManager itemManager = fRepository.itemManager();
		IItemType[] itemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes(false);

		for (IItemType itemType : itemTypes) {
			if (shouldIndex(itemType)) {
				List<IItem> items = itemManager.getKnownSharedItems(itemType);
				if (!items.isEmpty()) {
					List<IndexTask> indexTasks = new ArrayList<IndexTask>(items.size());
					for (IItem item : items) {
						indexTasks.add(new IndexTask(item, false));
					}

					fIndexJob.submit(indexTasks);
				}

				// The listener is registered after that type's known items are queued, so later
				// changes arrive as events.
				itemManager.addItemChangeListener(itemType, this);
			}
		}
	}

	public void stop() {
		fIsStopped = true;
		Job.getJobManager().cancel(INDEX_JOB_FAMILY);
	}
	
	/**
	 * Returns without queuing anything as soon as the stop flag is seen, even partway through the
	 * events.
	 */
	public void itemsChanged(List eventsToProcess) {
		if (fIsStopped) {
			return;
		}
		
		List<IndexTask> items = new ArrayList<IndexTask>(eventsToProcess.size());
		for (Iterator iter = eventsToProcess.iterator(); iter.hasNext();) {
			if (fIsStopped) {
				return;
			}
			
			SharedItemChangeEvent event = (SharedItemChangeEvent) iter.next();
			IItem item = event.getSharedItem();
			if (shouldIndex(item)) {
				// An event with no after state means the item was removed, so it becomes a delete
				// task.
				if (event.getAfterState() != null) {
					items.add(new IndexTask(item, false));
				} else {
					items.add(new IndexTask(item, true));
				}
			}
		}
		
		if (!fIsStopped) {
			fIndexJob.submit(items);
		}
	}

	private boolean shouldIndex(IItem item) {
		return shouldIndex(item.getItemType());
	}
	
	private boolean shouldIndex(IItemType type) {
		return shouldIndex(toArtifactTypeId(type));
	}
	
	private boolean shouldIndex(String id) {
		// A type is indexed only if a factory contribution is registered for its id; whether that
		// factory can actually be created is not checked here.
		if (id != null && fArtifactFactories.containsKey(id)) {
			return true;
		}

		return false;
	}

	private String toArtifactTypeId(IItemType type) {
		// Joins namespace URI and name with a dot, e.g. namespace "ns" and name "Item" give
		// "ns.Item"; a null namespace becomes "null".
		return new StringBuilder(String.valueOf(type.getNamespaceURI())).append(".").append(type.getName()).toString(); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @param id the item type identifier
	 * @return the factory, or null if there is no factory
	 */
	private IInformationArtifactFactory getFactory(String id) {
		// Returns null when no contribution is registered for the id, or when the contribution's
		// factory could not be created.
		if (id != null) {
			ArtifactFactoryContribution factory = fArtifactFactories.get(id);
			if (factory != null) {
				return factory .getFactory();
			}
		}
		
		return null;
	}
}
