/*
 * Resynchronizes a list of working copies in both directions by running their sync jobs in
 * batches. The run method walks the list with NWayIterator, which hands out arrays of up to the
 * batch width. For each array, createAndJoinSyncJobs starts one job per copy and waits for all of
 * them before the next batch begins. This job and every sync job report to one shared progress
 * group, created lazily, so progress advances by the size of each batch.
 */
package com.ibm.team.interop.ide.ui.internal.views;

import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ResyncMultipleItemsJob extends Job {

	// Default max number of jobs to queue up in the execution system
	public static int DEFAULT_MAX_IN_PARALLEL = 5;
	
	/**
	 * System property that overrides the batch width when set; values below 1 are raised to 1, so
	 * "0" gives 1, and a non-numeric value makes Integer.valueOf throw.
	 */
	public static String PARALLEL_RESYNC = "com.ibm.team.interop.ide.ui.parallel.resynch"; //$NON-NLS-1$

	private int fMaxParallelJobs = DEFAULT_MAX_IN_PARALLEL;

	private List<ExternalProxyWorkingCopy> fWorkingCopies;
	/**
	 * Number of sync jobs created so far, raised by one per working copy.
	 */
	private int fCount;

	private IProgressMonitor fProgressGroup;

	public ResyncMultipleItemsJob(List<ExternalProxyWorkingCopy> workingCopies) {
		super(Messages.ResyncMultipleItemsJob_MULTIPLE_RESYNCHRONIZATION);
		workingCopies(workingCopies);
	}

	public int count() {
		return fCount;
	}

	private void incr(int i) {
		fCount += i;
	}

	private void workingCopies(List<ExternalProxyWorkingCopy> workingCopies) {
		fWorkingCopies = workingCopies;
	}

	private List<ExternalProxyWorkingCopy> workingCopies() {
		return fWorkingCopies;
	}

	private int maxParallelJobs() {
		String aValue = System.getProperty(PARALLEL_RESYNC);
		if (aValue != null) {
			// The property is read again on every call, so it wins over the setter: with the
			// property at "3" and maxParallelJobs(10) called, batches hold 3.
			fMaxParallelJobs = Math.max(1, Integer.valueOf(aValue));
		}
		return fMaxParallelJobs;
	}

	/**
	 * Set the max number of sync jobs to initially create and join before moving to next batch
	 */
	public void maxParallelJobs(int maxParallelJobs) {
		fMaxParallelJobs = maxParallelJobs;
	}

	private IProgressMonitor progressGroup() {
		if (fProgressGroup == null) {
			fProgressGroup = Job.getJobManager().createProgressGroup();
		}
		return fProgressGroup;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Gives this job a weight in the shared group equal to the number of copies, matching the
		// total passed to beginTask below.
		setProgressGroup(progressGroup(), workingCopies().size());
		progressGroup().beginTask(Messages.ResyncMultipleItemsJob_RESYNCHRONIZING, workingCopies().size());
		try {
			monitor.beginTask(
					NLS.bind(Messages.ResyncMultipleItemsJob_RESYNCING_N_ITEMS, workingCopies().size(), maxParallelJobs()),
					workingCopies().size());
			NWayIterator<ExternalProxyWorkingCopy> it = new NWayIterator<ExternalProxyWorkingCopy>(
					ExternalProxyWorkingCopy.class, workingCopies(), maxParallelJobs());
			while (it.hasNext()) {
				ExternalProxyWorkingCopy[] a = it.next();
				createAndJoinSyncJobs(a);
				progressGroup().worked(a.length);
				monitor.worked(a.length);
				// Cancellation is checked only after a whole batch has been joined, so jobs
				// already started in a batch run to their end.
				if (monitor.isCanceled() || progressGroup().isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			}
		} finally {
			// Closes the group on normal return and on cancel alike.
			progressGroup().done();
		}

		return Status.OK_STATUS;
	}

	private void createAndJoinSyncJobs(ExternalProxyWorkingCopy[] workingCopies) {
		List<Job> jobs = new ArrayList<Job>();
		for (int i = 0; i < workingCopies.length; i++) {
			ExternalProxyWorkingCopy each = workingCopies[i];
			Job aJob = each.synchronizeBothDirections();
			aJob.setProgressGroup(progressGroup(), 1);
			jobs.add(aJob);
			incr(1);
		}

		// Joining starts only after the whole batch is created, so up to the batch width of jobs
		// run at once.
		for (Job each : jobs) {
			try {
				each.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Iterator that iterates across a collection whose cursor moves by N+ elements
	 */
	public class NWayIterator<E> {

		private int fWidth = 1;
		private Iterator<E> fBaseIterator;
		/**
		 * Used with Array.newInstance so next() returns a real E[] rather than Object[], which
		 * lets run hold the result as ExternalProxyWorkingCopy[].
		 */
		private Class<E> fTargetClass;

		public NWayIterator(Class<E> aClass, Collection<E> aCollection, int width) {
			targetClass(aClass);
			width(width);
			baseIterator(aCollection.iterator());
		}

		private Class<E> targetClass() {
			return this.fTargetClass;
		}

		private void targetClass(Class<E> targetClass) {
			this.fTargetClass = targetClass;
		}

		private void baseIterator(Iterator<E> anIterator) {
			this.fBaseIterator = anIterator;
		}

		private Iterator<E> baseIterator() {
			return this.fBaseIterator;
		}

		private void width(int width) {
			this.fWidth = width;
		}

		private int width() {
			return this.fWidth;
		}

		public boolean hasNext() {
			return baseIterator().hasNext();
		}

		@SuppressWarnings("unchecked")
		public E[] next() {
			// the size of this iteration and also
			// the increment value
			int n = 0;

			// Create a buffer
			E[] a = (E[]) Array.newInstance(targetClass(), width());

			// Fill the buffer with up to n elements
			while (n < width()) {

				// Bail if no elements
				if (!hasNext()) {
					// The last batch is trimmed to the elements actually read: 12 copies at width
					// 5 give 5, 5, then 2. With 10 copies, hasNext is false after the second
					// batch, so no empty array is returned.
					return Arrays.copyOf(a, n);
				}

				// Get the item
				a[n++] = baseIterator().next();

			}

			// Return the n-iteration
			return a;

		}

	}

}
