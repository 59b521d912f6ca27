/*
 * Runs plan checks in the background and passes each resulting report to an acceptor. A listener
 * on the plan queues a delta check for relevant element changes, and item and full checks can also
 * be requested directly. Requests go into a single Job queue that drains runs in order. Each run
 * starts from a copy of the plan's current report, lets every check add to it, and hands it to the
 * acceptor. Once a queue has emptied it marks itself inactive, and the next request schedules a
 * fresh Job. Cancellation is a flag that nothing resets; the plan listener and every run's monitor
 * both read it.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;
import com.ibm.team.apt.internal.common.util.IEventCondition;
import com.ibm.team.apt.internal.common.util.PlanRunnable;
import com.ibm.team.apt.internal.common.util.SimpleEventCondition;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class PlanCheckEngine {

	/**
	 * Cleared by dispose. join, the listener and queued runs all read it, so none of them may be
	 * used after dispose.
	 */
	private ResolvedPlan fPlan;
	private IPlanElementListener fListener;
	private IPlanCheckReportAcceptor fAcceptor;
	/**
	 * The current queue Job, or null when none has been scheduled or the last one has finished.
	 * Guarded by the engine lock and cleared by resetQueue.
	 */
	private PlanDetectionQueue fQueue;
	/**
	 * Delta and item runs receive this live set rather than a copy, so checks added or removed
	 * before a queued run executes change what that run does.
	 */
	private Collection<PlanCheck> fChecks = new HashSet<PlanCheck>();
	/**
	 * Volatile because the plan listener and the Job thread read it without holding the engine
	 * lock.
	 */
	private volatile boolean fCancelled;

	public PlanCheckEngine(ResolvedPlan plan, IPlanCheckReportAcceptor acceptor) {
		fPlan = plan;
		fAcceptor = acceptor;
		fListener = new IPlanElementListener() {

			public void planElementChanged(IPlanElementChangeEvent event) {
				// After cancel, plan changes are ignored for the rest of this engine's life.
				if (fCancelled) {
					return;
				}
				IPlanElementDelta delta = event.getDelta();
				if (isRelevantForPlanCheckerChecker(delta)) {
					runDeltaCheck(delta);
				}
			}
		};
		fPlan.addListener(fListener);
	}

	public void addCheck(PlanCheck check) {
		fChecks.add(check);
	}

	public void removeCheck(PlanCheck check) {
		fChecks.remove(check);
	}

	/**
	 * Returns a copy, so callers can iterate it while checks are added or removed.
	 */
	public Collection<PlanCheck> getChecks() {
		return new HashSet<PlanCheck>(fChecks);
	}

	/**
	 * The first check that knows the id wins. HashSet order is unspecified, so if two checks
	 * define the same id, either definition may be returned.
	 */
	public IProblemDescription getProblemDefinition(String problemId) {
		for (PlanCheck check : fChecks) {
			IProblemDescription problemDefinition = check.getProblemDefinition(problemId);
			if (problemDefinition != null) {
				return problemDefinition;
			}
		}
		return null;
	}

	/**
	 * Stops receiving plan changes and drops the plan, listener and acceptor references.
	 */
	public void dispose() {
		fPlan.removeListener(fListener);
		fPlan = null;
		fListener = null;
		fAcceptor = null;
	}

	public synchronized void runDeltaCheck(IPlanElementDelta delta) {
		run(new DeltaCheckRun(delta, fChecks));
	}

	public synchronized void runItemCheck(Collection<? extends PlanElement> items) {
		run(new ItemCheckRun(items, fChecks));
	}

	public synchronized void runFullCheck() {
		runFullCheck(fChecks);
	}

	/**
	 * Lets a caller run only a subset of checks, for example after enabling a single check.
	 */
	public synchronized void runFullCheck(Collection<PlanCheck> checks) {
		run(new FullCheckRun(checks));
	}

	/**
	 * Sets the flag and cancels the active queue Job. Checks already running see the flag through
	 * CancelAwareProgressMonitor.
	 */
	public synchronized void cancel() {
		fCancelled = true;
		if (fQueue != null) {
			fQueue.cancel();
		}
	}

	public synchronized boolean isActive() {
		if (fQueue != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Waits for every Job whose belongsTo accepts this plan as family, which includes this
	 * engine's queue Jobs.
	 */
	public void join(IProgressMonitor monitor) throws InterruptedException {
		Job.getJobManager().join(fPlan, monitor);
	}

	/**
	 * The returned condition is already triggered when no queue is active; otherwise it triggers
	 * when the current queue Job finishes. Holding the queue's lock makes the isActive test and
	 * the listener registration atomic against getNextCheckRun, which closes the queue under the
	 * same lock.
	 */
	public synchronized IEventCondition getPlanCheckerExecutedCondition() {
		final SimpleEventCondition result = new SimpleEventCondition();
		if (fQueue != null) {
			synchronized (fQueue) {
				if (fQueue.isActive()) {
					fQueue.addJobChangeListener(new JobChangeAdapter() {
							
							@Override
							public void done(IJobChangeEvent event) {
								result.setEventTriggered();
							}
						});
				} else {
					result.setEventTriggered();
				}
			}
		} else {
			result.setEventTriggered();
		}
		return result;
	}
	
	private void acceptPlanCheckReport(PlanCheckReport report) {
		fAcceptor.accept(report);
	}

	/**
	 * Appends to the current queue if it still accepts runs, otherwise starts a new one. Locking
	 * the queue ensures that a queue which has just drained and closed is never handed a run it
	 * would not execute.
	 */
	private synchronized void run(final CheckRun run) {
		if (fQueue == null) {
			scheduleJob(run);
		} else {
			synchronized (fQueue) {
				if (fQueue.isActive()) {
					fQueue.add(run);
				} else {
					scheduleJob(run);
				}
			}
		}
	}

	/**
	 * Called with the engine lock held. The done listener passes its own Job to resetQueue, so an
	 * old queue that finishes cannot clear a newer one.
	 */
	private void scheduleJob(final CheckRun run) {
		fQueue = new PlanDetectionQueue();
		fQueue.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				resetQueue(event.getJob());
			}
		});
		fQueue.add(run);
		fQueue.schedule();
	}

	private synchronized void resetQueue(Job queue) {
		if (fQueue == queue) {
			fQueue = null;
		}
	}

	/**
	 * Reports cancellation when either the engine or the Job's own monitor was cancelled, so
	 * checks that poll isCanceled stop in both cases.
	 */
	private class CancelAwareProgressMonitor extends ProgressMonitorWrapper {

		protected CancelAwareProgressMonitor(IProgressMonitor monitor) {
			super(monitor);
		}

		@Override
		public boolean isCanceled() {
			if (fCancelled || super.isCanceled()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * The OperationCanceledException escapes the queue loop, because that loop catches only
	 * TeamRepositoryException.
	 */
	private void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
	}

	/**
	 * Walks the delta tree and stops at the first node that is a content or structural change, or
	 * whose first attribute delta concerns something other than PLANCHECK_REPORT. Example: a node
	 * whose only attribute change is PLANCHECK_REPORT returns true, so the walk continues into its
	 * children; if none qualify, the result stays false. Only the first attribute delta of each
	 * node is examined. The one-element array lets the anonymous visitor write the result.
	 */
	private boolean isRelevantForPlanCheckerChecker(IPlanElementDelta delta) {
		final boolean[] result = new boolean[1];
		delta.accept(new IPlanElementDeltaVisitor() {

			public boolean visit(IPlanElementDelta currentDelta) {
				if (currentDelta.isContentChange() || currentDelta.isStructuralChange()) {
					result[0] = true;
					return false;
				}
				IPlanAttributeDelta[] deltas = currentDelta.getAttributeDeltas();
				if (deltas.length >= 1 && deltas[0].getAttribute() != PlanElement.PLANCHECK_REPORT) {
					result[0] = true;
					return false;
				}
				return true;
			}
		});
		return result[0];
	}

	/**
	 * A Job that holds pending runs in FIFO order. A null fChecks marks the queue as drained and
	 * closed to new runs.
	 */
	private class PlanDetectionQueue extends Job {

		private List fChecks;

		public PlanDetectionQueue() {
			super(Messages.ProblemChecker_NAME);
			fChecks = new ArrayList();
		}

		@Override
		public boolean belongsTo(Object family) {
			if (family == fPlan) {
				return true;
			}
			return false;
		}

		public synchronized boolean isActive() {
			if (fChecks != null) {
				return true;
			} else {
				return false;
			}
		}

		public synchronized boolean add(CheckRun run) {
			if (fChecks == null) {
				return false;
			}
			fChecks.add(run);
			return true;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			IStatus result = null;
			final CancelAwareProgressMonitor cancelMonitor = new CancelAwareProgressMonitor(monitor);
			CheckRun run = null;
			// Each run executes inside runConnected, and its report goes to the acceptor. A
			// TeamRepositoryException is logged and the loop moves on to the next run, so the Job
			// always returns OK status.
			while ((run = getNextCheckRun()) != null) {
				try {
					checkCanceled(cancelMonitor);
					final CheckRun finalRun = run;
					fPlan.runConnected(new PlanRunnable<TeamRepositoryException>() {

						public void run() throws TeamRepositoryException {
							acceptPlanCheckReport(finalRun.execute(cancelMonitor));
						}
					});
				} catch (TeamRepositoryException e) {
					PlanningClientPlugin.log(e);
				}
			}
			if (result == null) {
				result = Status.OK_STATUS;
			}
			return result;
		}

		/**
		 * When the list is empty, it sets the list to null under the queue lock, so add and
		 * isActive report the queue as closed from then on.
		 */
		private synchronized CheckRun getNextCheckRun() {
			if (fChecks.size() > 0) {
				return (CheckRun)fChecks.remove(0);
			} else {
				fChecks = null;
				return null;
			}
		}
	}

	/**
	 * One queued request: the checks to call and which run method to call on each.
	 */
	private abstract static class CheckRun {
		Collection<PlanCheck> fCheckRunChecks;

		public CheckRun(Collection<PlanCheck> checks) {
			fCheckRunChecks = checks;
		}

		public abstract PlanCheckReport execute(IProgressMonitor monitor) throws TeamRepositoryException;
	}

	private class DeltaCheckRun extends CheckRun {

		private IPlanElementDelta fDelta;

		public DeltaCheckRun(IPlanElementDelta delta, Collection<PlanCheck> checks) {
			super(checks);
			fDelta = delta;
		}

		@Override
		public PlanCheckReport execute(IProgressMonitor monitor) throws TeamRepositoryException {
			// Starts from a copy of the plan's current report, or from an empty report for the
			// plan, so earlier results carry over into the new report.
			PlanCheckReport currentReport = fPlan.getPlanCheckReport();
			final PlanCheckReport result = (currentReport != null) ? new PlanCheckReport(currentReport) : new PlanCheckReport(fPlan);
			// One work unit per check. For example, with 3 checks each check gets a
			// SubProgressMonitor worth 1 of the 3 units.
			monitor.beginTask("", fCheckRunChecks.size()); //$NON-NLS-1$
			for (PlanCheck check : fCheckRunChecks) {
				check.runDeltaCheck(result, fDelta, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
			return result;
		}
	}

	private class ItemCheckRun extends CheckRun {

		private Collection<? extends PlanElement> fItems;

		public ItemCheckRun(Collection<? extends PlanElement> items, Collection<PlanCheck> checks) {
			super(checks);
			fItems = items;
		}

		@Override
		public PlanCheckReport execute(IProgressMonitor monitor) throws TeamRepositoryException {
			// Same flow as DeltaCheckRun, but each check receives the given elements instead of a
			// delta.
			PlanCheckReport currentReport = fPlan.getPlanCheckReport();
			final PlanCheckReport result = (currentReport != null) ? new PlanCheckReport(currentReport) : new PlanCheckReport(fPlan);
			monitor.beginTask("", fCheckRunChecks.size()); //$NON-NLS-1$
			for (PlanCheck check : fCheckRunChecks) {
				check.runElementCheck(result, fItems, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
			return result;
		}
	}

	private class FullCheckRun extends CheckRun {

		public FullCheckRun(Collection<PlanCheck> checks) {
			super(checks);
		}

		@Override
		public PlanCheckReport execute(IProgressMonitor monitor) throws TeamRepositoryException {
			// Same flow again; each check's runFullCheck gets neither a delta nor an element list.
			PlanCheckReport currentReport = fPlan.getPlanCheckReport();
			final PlanCheckReport result = (currentReport != null) ? new PlanCheckReport(currentReport) : new PlanCheckReport(fPlan);
			monitor.beginTask("", fCheckRunChecks.size()); //$NON-NLS-1$
			for (PlanCheck check : fCheckRunChecks) {
				check.runFullCheck(result, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
			return result;
		}
	}
}
