package com.ibm.es.nuvo.manager;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.documentqueue.DocumentQueueInterface;
import com.ibm.es.nuvo.indexer.DocumentIndexer;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * Hands tasks to the indexer threads, first from parked waiting tasks, then document indexing,
 * then index rebuild, then anchor text. Selection runs under this object's lock. waitingTasks and
 * quiescedCollection are also guarded by their own monitors, because callers change them without
 * that lock.
 */
public class IndexManager implements Runnable {
	
	private static final String copyright = "IBM Confidential OCO Source Materials 5724-R21 © Copyright IBM Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	public final static String IndexerThreadNamePrefix = "IndexerThread";
	
	public final static int DefaultAnchorTextTrigger = 200;	// 200 local documents triggers anchor text
	public final static int EmptyWait = 10*1000;	// 10 seconds
	public final static int DefaultMaxIdleCount = 10;	// after ten seconds, the indexer task is idler
	public final static int IdleSweepCount = 60;		// once the index is idler for one minute, we sweep it.
	public final static int IdleSleepSecond = 1;		// the sleep secons of the sweeper
	
	/**
	 * With 0.30, a nextDouble() of 0.25 picks anchor text and 0.31 does not, so about 3 calls in
	 * 10 qualify.
	 */
	public final static double DefaultAnchorTextProbability = 0.30;	// chance that an anchor text task is picked

	// the document retriever
	DocumentQueueInterface documentQueue;
	// all the indexing activities are wrapped in this class. This is the single instance for the whole application.
	DocumentIndexer documentIndexer;
	// two vectors holding active indexer tasks and waiting tasks
	private Vector<IndexerTask> activeIndexes;
	private Vector<IndexerTask> waitingTasks;
	
	private Vector<String> quiescedCollection;
	
	// the indexer threads
	private IndexerThread[] indexers;
	
	// number of total documents processed.
	volatile int numberOfDocumentsProcessed;	
	
	// random source for picking collections and anchor text runs
	Random generator = new Random();
	
	// the index sweeper thread
	private Sweeper indexSweeper;
	
	// the anchor text probability.
	private double anchorTextProbability = DefaultAnchorTextProbability;
	
	// is this current enabling concurrency?
	private boolean isConcurrent = false;

	
	public IndexManager(int concurrentIndexes, DocumentQueueInterface documentQueue) {
		this (concurrentIndexes, documentQueue, false);
	}

	public IndexManager(int concurrentIndexes, DocumentQueueInterface documentQueue, boolean concurrent) {
		// the indexer
		this.documentIndexer = new DocumentIndexer(concurrentIndexes, concurrent);
		// the waiting tasks
		this.waitingTasks = new Vector<IndexerTask>();
		// the active tasks
		this.activeIndexes = new Vector<IndexerTask>(concurrentIndexes);
		// the document queue
		this.documentQueue = documentQueue;
		// number of documents 
		numberOfDocumentsProcessed = 0;
		// not only we support concurrent mode, we need the actual user to turn this on
		this.isConcurrent = concurrent;
		// build the indexer threads
		this.indexers = new IndexerThread[concurrentIndexes];
		// the collection
		this.quiescedCollection = new Vector<String>();
	}
	
	public DocumentIndexer getDocumentIndexer() {
		return this.documentIndexer;
	}
	
	/**
	 * The flag is also passed to documentIndexer so both agree. It takes effect on the next
	 * getNextTask call.
	 */
	public void setConcurrent(boolean concurrent) {
		this.isConcurrent = concurrent;
		if (this.documentIndexer != null)
			this.documentIndexer.setConcurrent(concurrent);
	}

	// this is supporting concurrent indexing 
	private synchronized IndexerTask getNextTaskConcurrent(IndexerTask activeTask) {
		// the next indexer task to be performed
		IndexerTask nextTask = null;
		
		// firstly, find out if we need to jam a new indexing task into the activeIndexes
		if (nextTask == null)
			nextTask = this.getNextTextIndexerTaskConcurrent(activeTask);
		if (nextTask == null)
			nextTask = this.getNextIndexRebuildTask();
		if (nextTask == null)
			nextTask = this.getNextAnchorTextTask();
		
		// add it to the active indexes collection, or let it wait while its collection is busy
		if (nextTask != null) {
			// A single-instance task whose collection already has an active task is parked in
			// waitingTasks, and this round hands out nothing. getNextReadyWaitingTask releases it
			// once the collection is free.
			if (!nextTask.isMultiInstances() && this.isCollectionActive(nextTask.getCollectionId())) {
				this.waitingTasks.add(nextTask);
				return null;
			} else {
				activeIndexes.add(nextTask);
				return nextTask;
			}
		}
		return null;
	}
	
	public void closeCollection(String collectionId) throws InterruptedException {
		CloseCollectionTask task = new CloseCollectionTask(collectionId, this.documentIndexer);
		
		// add the task and wait until it has been processed
		synchronized (task) {
			// The task is added while its monitor is held. Any notify on the task needs that
			// monitor, so it cannot happen before wait() releases it, and the caller blocks until
			// then.
			this.waitingTasks.add(task);
			task.wait();
		}
	}
	
	public void deactivateCollection(String collectionId) throws InterruptedException {
		DeactivateCollectionTask task = new DeactivateCollectionTask(collectionId, this.documentIndexer, this);
		
		// add the task and wait until it has been processed
		synchronized (task) {
			this.waitingTasks.add(task);
			task.wait();
		}
	}
	
	public void rebuildCollection(String collectionId) throws InterruptedException {
		RebuildCollectionTask task = new RebuildCollectionTask(collectionId, this.documentIndexer);
		
		// add the task and wait until it has been processed
		synchronized (task) {
			this.waitingTasks.add(task);
			task.wait();
		}
	}
	
	public void markQuiesced(String collectionId) {
		// mark it
		synchronized (this.quiescedCollection) {
			// Vector keeps duplicates and remove() drops only one occurrence. A collection marked
			// twice stays quiesced until it is activated twice.
			this.quiescedCollection.add(collectionId);
		}
	}
	
	public void activateCollection(String collectionId) {
		// unmark it
		synchronized (this.quiescedCollection) {
			this.quiescedCollection.remove(collectionId);
		}
	}
	
	private boolean isCollectionActive(String collectionId) {
		Iterator<IndexerTask> taskIt = this.activeIndexes.iterator();
		while (taskIt.hasNext()) {
			IndexerTask activeTask = taskIt.next();
			if (activeTask.getCollectionId().equals(collectionId))
				return true;
		}
		return false;
	}
	
	public synchronized void removeTask(IndexerTask activeTask) {
		this.activeIndexes.remove(activeTask);
	}
	
	// the waiting tasks are firstly attended.
	private IndexerTask getNextReadyWaitingTask() {
		
		IndexerTask nextTask = null;

		// waitingTasks is locked because closeCollection and its siblings add to it without the
		// manager lock. Vector.add synchronizes on the same vector, so no add can interleave with
		// this iteration.
		synchronized (this.waitingTasks) {
			// go through it
			Iterator<IndexerTask> taskIt = waitingTasks.iterator();
			
			// The loop keeps the last ready task found, not the first. Among several ready tasks,
			// the one added most recently is served.
			while (taskIt.hasNext()) {
				
				IndexerTask activeTask = taskIt.next();
				
				if (!this.isCollectionActive(activeTask.getCollectionId()))
					nextTask = activeTask;
				
			}
			
			// then this task
			if (nextTask != null)
				waitingTasks.remove(nextTask);
		}
		
		return nextTask;
		
	}

	// getNextTask is the external API to get the next task to be performed.
	public synchronized IndexerTask getNextTask(IndexerTask activeTask) {
		
		// the finished task is no longer active
		if (activeTask != null) {
			// The finished task is removed first so its collection counts as free. Its waiting
			// task, or a new task for it, can then be chosen in this same call.
			this.removeTask(activeTask);
		}

		// give back the tasks from the waiting list if available
		IndexerTask nextTask = this.getNextReadyWaitingTask();

		// concurrent mode picks its tasks separately
		if (nextTask == null && isConcurrent)
			return this.getNextTaskConcurrent(activeTask);

		// not concurrent, single task
		if (nextTask == null)
			nextTask = this.getNextTextIndexerTask(activeTask);
		if (nextTask == null)
			nextTask = this.getNextIndexRebuildTask();
		if (nextTask == null)
			nextTask = this.getNextAnchorTextTask();
		
		// add it to the active indexes collection
		if (nextTask != null) {
			activeIndexes.add(nextTask);
		}
		
		return nextTask;
	}

	/**
	 * Sets the probabilty with which a document will be anchor text processed
	 * before look for anchor text to process. Higher values will perform more of
	 * these documents.
	 */
	public void setAnchorTextProbability(double probability) {
		this.anchorTextProbability = probability;
	}
	
	
	// we make sure that at any time, any collection is only one task to be performed.
	//
	// one document indexer task
	// at most one anchor text task for one collection
	// at most one rebuild task for one collection

	/*
	 * get the waiting task within the collection
	 */
	private IndexerTask getWaitingTask(String collectionId) {
		
		// The unlocked size check is only a shortcut. A non-empty list is searched under the lock.
		if (waitingTasks.size() == 0)
			return null;
		
		synchronized (waitingTasks) {
			Iterator<IndexerTask> taskIt = waitingTasks.iterator();
			
			while (taskIt.hasNext()) {
				
				IndexerTask next = taskIt.next();
				
				if (next.getCollectionId().equals(collectionId)) {
					return next;
				}
				
			}
		}
		
		return null;
		
	}

	private void filterActiveTasks(Vector<String> candidateIds) {

		Iterator<IndexerTask> indexerTaskIt = activeIndexes.iterator();
		while (indexerTaskIt.hasNext()) {
			IndexerTask activeTask = indexerTaskIt.next();
			candidateIds.remove(activeTask.getCollectionId());
		}
		
	}
	
	private void filterQuiescedTasks(Vector<String> candidateIds) {

		synchronized (this.quiescedCollection) {
			Iterator<String> indexerTaskIt = quiescedCollection.iterator();
			while (indexerTaskIt.hasNext()) {
				String activeTaskId = indexerTaskIt.next();
				candidateIds.remove(activeTaskId);
			}
		}
	}
	
	/**
	 * Collections whose active task allows multiple instances stay candidates, so concurrent mode
	 * can start a second document task on the same collection.
	 */
	private void filterNonMultipleInstancesTasks(Vector<String> candidateIds) {

		Iterator<IndexerTask> indexerTaskIt = activeIndexes.iterator();
		while (indexerTaskIt.hasNext()) {
			IndexerTask activeTask = indexerTaskIt.next();
			// for these activeTask which does not support the multiple instances, filter out
			if (!activeTask.isMultiInstances())
				candidateIds.remove(activeTask.getCollectionId());
		}
		
	}
	
	private void filterWaitingTasks(Vector<String> candidateIds) {

		synchronized (waitingTasks) {
			Iterator<IndexerTask> indexerTaskIt = waitingTasks.iterator();
			while (indexerTaskIt.hasNext()) {
				IndexerTask activeTask = indexerTaskIt.next();
				candidateIds.remove(activeTask.getCollectionId());
			}
		}

	}

	/**
	 * Returns the next text indexer task concurrently.
	 */
	private IndexerTask getNextTextIndexerTaskConcurrent(IndexerTask activeTask) {
		
		Vector<String> candidateCollections = new Vector<String>();

		this.documentQueue.getAllCollections(candidateCollections);
		
		// remove waiting tasks
		filterWaitingTasks(candidateCollections);

		// active tasks these are still in the list
		
		// remove quiesced tasks
		filterQuiescedTasks(candidateCollections);
		
		// filter out the the multiple instances tasks
		filterNonMultipleInstancesTasks(candidateCollections);

		// the potential collections can be used to the collection tasks
		if (candidateCollections.size() > 0) {
			// who is the next victim?
			String newCollection = this.randomPick(candidateCollections);
			// create the indexer task
			IndexerTask newTask = new DocumentIndexerTask(newCollection, this.documentIndexer, this.documentQueue);
			return newTask;
		} else {
			if (activeTask != null) {
				// With no free collection, the finished document task is reused only while it has
				// processed at most 200 documents, has idled at most 10 times, and nothing waits
				// on its collection. Otherwise null leaves room for rebuild or anchor-text tasks.
				if (activeTask instanceof DocumentIndexerTask) {
					DocumentIndexerTask docTask = (DocumentIndexerTask) activeTask;

					// system determines this guy is idle
					//
					// !(docTask.getDocumentsProcessed() > DefaultAnchorTextTrigger) => docTask.getDocumentsProcessed() <= DefaultAnchorTextTrigger
					// !(docTask.getIdleCount() > DefaultMaxIdleCount) => docTask.getIdleCount() <= DefaultMaxIdleCount
					// !(getWaitingTask(activeTask.getCollectionId()) != null) => getWaitingTask(activeTask.getCollectionId()) == null
					if (docTask.getDocumentsProcessed() <= DefaultAnchorTextTrigger && docTask.getIdleCount() <= DefaultMaxIdleCount && this.getWaitingTask(activeTask.getCollectionId()) == null) {
						return activeTask;
					} else {
						return null;
					}
				} else {
					return null;	// other type of task is disabled in concurrent mode
				}
			} else {
				return null;
			}
		}
	}
	
	
	/**
	 * Returns the next text indexer task
	 */
	private IndexerTask getNextTextIndexerTask(IndexerTask activeTask) {
		
		Vector<String> candidateCollections = new Vector<String>();

		this.documentQueue.getAllCollections(candidateCollections);
		
		// remove waiting tasks
		filterWaitingTasks(candidateCollections);

		// remove active tasks
		filterActiveTasks(candidateCollections);
		
		// remove quiesced tasks
		filterQuiescedTasks(candidateCollections);
		
		// the potential collections can be used to the collection tasks
		if (candidateCollections.size() > 0) {
			// who is the next victim?
			String newCollection = this.randomPick(candidateCollections);
			// create the indexer task
			IndexerTask newTask = new DocumentIndexerTask(newCollection, this.documentIndexer, this.documentQueue);
			return newTask;
		} else {
			// The finished document task is kept only while it stays at or under both thresholds,
			// 200 documents and 10 idle counts.
			if (activeTask != null) {
				if (activeTask instanceof DocumentIndexerTask) {
					DocumentIndexerTask docTask = (DocumentIndexerTask) activeTask;

					// system determines this guy is idle
					//
					// !(docTask.getDocumentsProcessed() > DefaultAnchorTextTrigger) => docTask.getDocumentsProcessed() <= DefaultAnchorTextTrigger
					// !(docTask.getIdleCount() > DefaultMaxIdleCount) => docTask.getIdleCount() <= DefaultMaxIdleCount
					if (docTask.getDocumentsProcessed() <= DefaultAnchorTextTrigger && docTask.getIdleCount() <= DefaultMaxIdleCount)
						return activeTask;
					else
						return null;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}

	/*
	 * rebuild is more complicated
	 * an index rebuild is added only when there is no active task within that collection in the active indexes collection.
	 */
	private IndexerTask getNextIndexRebuildTask() {
		// this guy is the collection ids that need to be rebuilt from collection configuration manager
		Vector<String> collectionIds = GlobalSystem.getSingleInstance().getConfigurationManager().getRebuildingCollectionIds();
		
		// filter all the waiting tasks. if the collection has same task within waiting tasks, filter it out.
		filterWaitingTasks(collectionIds);
		
		// filter the active tasks
		filterActiveTasks(collectionIds);
		
		// remove quiesced tasks
		filterQuiescedTasks(collectionIds);
		
		// pick the next rebuilt task
		String collectionId = this.randomPick(collectionIds);
		
		// null means nothing to be picked
		if (collectionId != null) {
			// to see if can we pick. We cannot pick when there are other waiting tasks
			if (this.getWaitingTask(collectionId) == null) {
				// The waiting check above still matters after filterWaitingTasks. Close,
				// deactivate and rebuild requests join waitingTasks without the manager lock, so
				// one can arrive after the filter.
				IndexRebuildTask rebuildTask = new IndexRebuildTask(collectionId, this.documentIndexer);
				return rebuildTask;
			} else {
				return null;
			}
		} else {
			return null;
		}
		
	}
	
	/*
	 * anchor text is more complicated
	 * an anchor text collection is added only when there is no active task within that collection in the active indexes collection.
	 */
	private IndexerTask getNextAnchorTextTask() {
		// this guy is the anchor text ids that need the anchor text
		Vector<String> anchorTextIds = GlobalSystem.getSingleInstance().getConfigurationManager().getAnchorTextCollectionIds();

		// filter the waiting tasks
		filterWaitingTasks(anchorTextIds);
		
		// filter the active tasks
		filterActiveTasks(anchorTextIds);
		
		// remove quiesced tasks
		filterQuiescedTasks(anchorTextIds);
		
		// Collections are filtered before the draw. On a failed draw no anchor-text task is made,
		// even when collections qualify.
		if (getBoolean(this.anchorTextProbability)) {
			// pick one
			String collectionId = this.randomPick(anchorTextIds);
			
			// null means nothing to be picked
			if (collectionId != null) {
				// to see if can we pick. We cannot pick when there are other waiting tasks
				if (this.getWaitingTask(collectionId) == null) {
					AnchorTextTask anchorTextTask = new AnchorTextTask(collectionId, this.documentIndexer);
					return anchorTextTask;
				} else {
					return null;
				}
			} else {
				return null;
			}
			
		} else {
			return null;
		}
	}
	
	private String randomPick(Vector<String> set) {
		
		// An empty set gives null, which every picker treats as nothing to do.
		if (set.size() == 0)
			return null;
		else if (set.size() == 1)
			return set.elementAt(0);
		else {
			int i = generator.nextInt(set.size());
			return set.elementAt(i);
		}
		
	}
	
	/**
	 * nextDouble() lies in [0, 1), so a probability of 0 or less is never true and 1 or more is
	 * always true.
	 */
	private boolean getBoolean(double probability) {
		double value = generator.nextDouble();
		return value < probability;
	}

	/**
	 * The sweeper is created before the threads start. isRunning() reports on the sweeper alone,
	 * so it is false until run() has been called.
	 */
	public void run() {
		// create the sweeper
		this.indexSweeper = new Sweeper(this);
		// start the indexer threads
		for (int i = 0; i < indexers.length; ++i) {
			// Threads are named "IndexerThread-0", "IndexerThread-1" and so on, and each is given
			// EmptyWait, 10 seconds.
			indexers[i] = new IndexerThread(this, EmptyWait, IndexerThreadNamePrefix+"-"+i);
			indexers[i].setPriority(Thread.MIN_PRIORITY);
			indexers[i].start();
		}
		// start the sweeper
		indexSweeper.start();
	}

	public void stop() {
		this.stop(false);
	}

	public boolean isRunning() {
		boolean running = false;
		if(indexSweeper != null) {
			running = indexSweeper.isAlive();
		}
		
		return running;
	}
	
	public void stop(boolean force) {
		if (force)
			this.forceStop();
		else
			this.stopAndWait(true);
	}

	// force stop simply shuts down the document indexer without waiting for indexer team to finish
	// first, shutdown the threads, no matter what happen
	// then, shutdown the indexer
	private void forceStop() {
		
		// first, shutdown the threads
		if (indexers != null) {
			// Force stop signals the threads without joining them or stopping the sweeper, then
			// shuts the indexer down at once.
			for (int i = 0; i < indexers.length; ++i) {
				indexers[i].stopProcessing(true);
			}
		}
		
		// second, shutdown the indexer
		try {
			if (this.documentIndexer != null)
				this.documentIndexer.shutdown(true);
		} catch (InterruptedException e) {

		}
		
	}

	// first, stop the threads & wait for them to exit
	// then, shutdown the indexer
	private void stopAndWait(boolean shutdown) {
		// first, shutdown the threads
		if (indexers != null) {
			// Every thread is told to stop before any join, so the threads wind down in parallel.
			// documentIndexer is shut down only after the threads and the sweeper have exited.
			for (int i = 0; i < indexers.length; ++i) {
				indexers[i].stopProcessing(false);
			}
			for (int i = 0; i < indexers.length; ++i) {
				try {
					indexers[i].join();
				} catch (InterruptedException e) {

				}
			}
		}
		
		// here, stop the sweeper in index manager.
		indexSweeper.stopProcessing();
		// wait for the sweeper to stop
		try {
			indexSweeper.join();
		} catch (InterruptedException e) {
			
		}
		
		// second, shutdown the indexer
		if (shutdown) {
			try {
				this.documentIndexer.shutdown();
			} catch (InterruptedException e) {

			}
		}
	}

	// the sweeper is to sweep all the inactive indexes
	class Sweeper extends Thread {
		
		private IndexManager	manager;
		private volatile boolean		stop;
		
		public Sweeper(IndexManager indexManager) {
			super("IdleIndexSweeper");
			this.manager = indexManager;
			this.stop = false;
		}

		@Override
		public void run() {
			// The stop flag is tested only at the top of the loop, so a join can wait through one
			// sleep and one sweep. An interrupt only cuts the current sleep short.
			while (!stop) {
				try {
					// sleep seconds
					sleep(1*1000);
					// Each pass sweeps with IdleSweepCount, 60.
					manager.documentIndexer.sweepIndex(IdleSweepCount);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
		
		public void stopProcessing() {
			this.stop = true;
		}
		
	}

}
