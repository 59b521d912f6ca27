/*
 * Keeps a plan's problem report up to date by running plan-item checks in a background Eclipse
 * job. A listener on the plan turns each relevant change delta into a run, and callers can also
 * queue runs for item collections or for hierarchical checks. Runs wait in one job's queue and
 * execute in order; each builds a report from the plan's current one, clears the involved check
 * classes' problems, reruns those checks and hands the result to the acceptor. fQueue is guarded
 * by this object's lock and is null when no job exists; a drained queue refuses new runs, so a
 * fresh job is started instead.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.util.IEventCondition;
import com.ibm.team.apt.internal.common.util.SimpleEventCondition;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class ProblemChecker {
	
	private ResolvedPlan fPlan;
	private IPlanElementListener fListener; // To be notified of model changes.
	private IProblemReportAcceptor fAcceptor; // To deliver new problem reports.
	
	/**
	 * The current job, or null when none is scheduled; scheduleJob sets it and resetQueue clears
	 * it once that same job is done.
	 */
	private ProblemDetectionQueue fQueue;
	/**
	 * Volatile so that the listener and CancelAwareProgressMonitor, which run on other threads,
	 * see cancel() without taking a lock.
	 */
	private volatile boolean fCancelled;
	
	private class ProblemDetectionQueue extends Job {
		/**
		 * Pending runs in arrival order; set to null once drained, which marks this job as no
		 * longer accepting work.
		 */
		private List fChecks;
		
		public ProblemDetectionQueue() {
			super(Messages.ProblemChecker_NAME); 
			fChecks = new ArrayList();
		}

		/**
		 * Putting the job in the plan's family is what lets join wait on it.
		 */
		public boolean belongsTo(Object family) {
			if (family == fPlan) {
				return true;
			}
			return false;
		}
		
		public synchronized boolean isActive() {
			if (fChecks != null) {
				return true;
			}
			return false;
		}
		
		/**
		 * Returns false after the queue has been drained, and the caller must then schedule a new
		 * job.
		 */
		public synchronized boolean add(CheckRun run) {
			if (fChecks == null) {
				return false;
			}
			fChecks.add(run);
			return true;
		}

		/**
		 * Drains runs one at a time until getNextCheckRun returns null. A repository failure in
		 * one run is logged and the loop goes on, while a cancellation throws
		 * OperationCanceledException out of the loop.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			monitor = new CancelAwareProgressMonitor(monitor);
			
			CheckRun run = null;
			IStatus result = null;
			while ((run = getNextCheckRun()) != null) {
				try {
					checkCanceled(monitor);
					acceptProblemReport(run.execute(monitor));
				}
				catch (TeamRepositoryException e) {
					PlanningClientPlugin.log(e);
				}
			}
			
			if (result == null) {
				return Status.OK_STATUS;
			}
			
			return result;
		}
		
		/**
		 * Handing out the last run and closing the queue happen under one lock, so a concurrent
		 * add either lands before the close and is processed, or fails and leads to a new job.
		 */
		private synchronized CheckRun getNextCheckRun() {
			if (fChecks.size() > 0) {
				return (CheckRun) fChecks.remove(0);
			}
			fChecks = null;
			return null;
		}
	}
	
	private static abstract class CheckRun {
		public abstract PlanProblemReport execute(IProgressMonitor monitor) throws TeamRepositoryException;
	}
	
	private class ItemCheckRun extends CheckRun {
		private Collection<? extends PlanItem> fItems;
		
		public ItemCheckRun(Collection<? extends PlanItem> items) {
			fItems = items;
		}

		public PlanProblemReport execute(IProgressMonitor monitor) throws TeamRepositoryException {
			PlanItemCheck [] checks = createChecks();
			PlanProblemReport currentReport = fPlan.getProblemReport();
			// The result starts from the plan's current report, or from an empty report for the
			// plan, and reaches the plan only through the acceptor.
			PlanProblemReport result = currentReport != null ? new PlanProblemReport(currentReport) : new PlanProblemReport(fPlan);;
			
			Set<Class<? extends PlanCheck>> checkers = new HashSet<Class<? extends PlanCheck>>(checks.length);
			for (PlanItemCheck check : checks) {
				checkers.add(check.getClass());
			}
			
			// Only problems from these check classes are removed for each given item, so problems
			// raised by other checks survive.
			for (PlanItem item : fItems) {
				result.createReport(item).clearProblems(checkers.iterator());
			}
			
			// One progress unit per check, and each check reports through a SubProgressMonitor for
			// its unit.
			monitor.beginTask("", checks.length); //$NON-NLS-1$
			for (int c = 0; c < checks.length; ++c) {
				checkCanceled(monitor);
				checks[c].run(result, fItems, new SubProgressMonitor(monitor, 1));
			}
			
			return result;
		}
		
	}
	
	private class DeltaCheckRun extends CheckRun {
		private IPlanElementDelta fDelta;
		
		public DeltaCheckRun(IPlanElementDelta delta) {
			fDelta = delta;
		}
		
		public PlanProblemReport execute(IProgressMonitor monitor) throws TeamRepositoryException {
			final PlanItemCheck [] checks = createChecks();
			// Keyed by identity so each check instance has its own set; the HashSet drops an item
			// selected twice.
			final Map<PlanItemCheck, Set<PlanItem>> itemsToCheck = new IdentityHashMap<PlanItemCheck, Set<PlanItem>>();
			for (PlanItemCheck check : checks) {
				itemsToCheck.put(check, new HashSet<PlanItem>());
			}
			
			// The visitor returns true for every node, so the whole delta tree is walked, and each
			// plan-item node asks every check which items it wants rechecked.
			fDelta.accept(new IPlanElementDeltaVisitor() {
				public boolean visit(IPlanElementDelta delta) {
					PlanElement element = delta.getPlanElement();
					if (element instanceof PlanItem) {
						for (PlanItemCheck check : checks) {
							itemsToCheck.get(check).addAll(check.computeItemsToCheck((PlanItem) element, delta));
						}
						return true;
					}
					return true;
				}
			});
			
			PlanProblemReport currentReport = fPlan.getProblemReport();
			PlanProblemReport result = currentReport != null ? new PlanProblemReport(currentReport) : new PlanProblemReport(fPlan);;
			
			if (!itemsToCheck.isEmpty()) {
				monitor.beginTask("", checks.length); //$NON-NLS-1$
				
				// Every item that any check selected has the problems of all these check classes
				// cleared; items without a report are skipped.
				Set<PlanItem> toClear = new HashSet<PlanItem>();
				Set<Class<? extends PlanCheck>> checkers = new HashSet<Class<? extends PlanCheck>>(checks.length);
				for (PlanItemCheck check : checks) {
					toClear.addAll(itemsToCheck.get(check));
					checkers.add(check.getClass());
				}
				
				for (PlanItem planItem : toClear) {
					PlanItemProblemReport report = result.getReport(planItem);
					if (report != null) {
						report.clearProblems(checkers.iterator());
					}
				}
				
				for (PlanItemCheck check : checks) {
					checkCanceled(monitor);
					check.run(result, itemsToCheck.get(check), new SubProgressMonitor(monitor, 1));
				}
				
				return result;
			}
			
			return result;
		}

	}
	
	private class PlanCheckCheckRun extends CheckRun {
		private List<? extends HierarchicalPlanElementCheck> fChecks;
		
		public PlanCheckCheckRun(List<? extends HierarchicalPlanElementCheck> checks){
			fChecks = checks;
		}
		
		public PlanProblemReport execute(IProgressMonitor monitor) throws TeamRepositoryException {
			PlanProblemReport currentReport = fPlan.getProblemReport();
			PlanProblemReport result = currentReport != null ? new PlanProblemReport(currentReport) : new PlanProblemReport(fPlan);;
			
			Set<Class<? extends PlanCheck>> checkers = new HashSet<Class<? extends PlanCheck>>(fChecks.size());
			for (HierarchicalPlanElementCheck check : fChecks) {
				checkers.add(check.getClass());
			}
			// These checks get no item list, so every item report already present is cleared of
			// their problems.
			for (PlanItemProblemReport planItemProblemReport : result.getPlanItemProblemReports()) {
				planItemProblemReport.clearProblems(checkers.iterator());
			}
			monitor.beginTask("", fChecks.size()); //$NON-NLS-1$
			for (HierarchicalPlanElementCheck check : fChecks) {
				check.run(result, new SubProgressMonitor(monitor, 1));
			}
			return result;
		}


	}
	
	public ProblemChecker(ResolvedPlan plan, IProblemReportAcceptor acceptor) {
		fPlan = plan;
		fAcceptor = acceptor;
		
		// Events arrive on whichever thread changes the plan; after cancel() they are ignored, and
		// deltas that isRelevantForProblemChecker rejects start no run.
		fListener = new IPlanElementListener() {
			public void planElementChanged(IPlanElementChangeEvent event) {
				if (fCancelled) {
					return;
				}
				IPlanElementDelta delta = event.getDelta();
				if (isRelevantForProblemChecker(delta)) {
					run(delta);
				}
			}
		};
		
		fPlan.addListener(fListener);
	}
	
	public void dispose() {
		fPlan.removeListener(fListener);
		fPlan = null;
		fListener = null;
		fAcceptor = null;
	}
	
	private void acceptProblemReport(PlanProblemReport report) {
		fAcceptor.accept(report);
	}
	
	public synchronized void run(IPlanElementDelta delta) {
		run(new DeltaCheckRun(delta));
	}
	
	public synchronized void run(Collection<? extends PlanItem> items) {
		run(new ItemCheckRun(items));
	}
	
	public synchronized void run(List<? extends HierarchicalPlanElementCheck> checks) {
		run(new PlanCheckCheckRun(checks));
	}
	
	/**
	 * A new job is scheduled when there is no job or when its queue has closed; otherwise the run
	 * joins the active job. Locking fQueue pairs with the queue's synchronized isActive and add,
	 * so both calls see the same state.
	 */
	private synchronized void run(CheckRun run) {
		if (fQueue == null) {
			scheduleJob(run);
		} else {
			synchronized(fQueue) {
				if (fQueue.isActive()) {
					fQueue.add(run);
				} else {
					scheduleJob(run);
				}
			}
		}
	}
	
	/**
	 * The flag makes the running job's monitor report cancellation and makes the listener ignore
	 * further events; Job.cancel also cancels the job itself.
	 */
	public synchronized void cancel() {
		fCancelled = true;
		if (fQueue != null) {
			fQueue.cancel();
		}
	}
	
	/**
	 * Stays true until the job's done notification resets fQueue, which can come a little after
	 * its queue has drained.
	 */
	public synchronized boolean isActive() {
		if (fQueue != null) {
			return true;
		}
		return false;
	}
	
	public void join(IProgressMonitor monitor) throws InterruptedException {
		Job.getJobManager().join(fPlan, monitor);
	}
	
	/**
	 * The condition fires at once when no job exists or its queue has closed; otherwise it fires
	 * when that job is done.
	 */
	public synchronized IEventCondition getProblemCheckerExecutedCondition() {
		final SimpleEventCondition result = new SimpleEventCondition();
		if (fQueue != null) {
			synchronized(fQueue) {
				if (fQueue.isActive()) {
					fQueue.addJobChangeListener(new JobChangeAdapter() {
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
	
	/**
	 * Called under this object's lock. The run is added before scheduling, so a new job never
	 * starts empty. The done listener clears fQueue only if it still refers to this job, which
	 * keeps a newer job that was scheduled meanwhile.
	 */
	private void scheduleJob(CheckRun run) {
		fQueue = new ProblemDetectionQueue();
		fQueue.addJobChangeListener(new JobChangeAdapter() {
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
	 * New instances are built for each run, so no check object is shared between runs.
	 */
	private static PlanItemCheck[] createChecks() {
		return new PlanItemCheck[] {
				new RequiredAttributeCheck(),
				new SchedulingCheck(),
				new InvalidEstimateCheck()
		};
	}
	
	/**
	 * Reports cancellation when either this checker's flag or the job's own monitor says so.
	 */
	private class CancelAwareProgressMonitor extends ProgressMonitorWrapper {
		protected CancelAwareProgressMonitor(IProgressMonitor monitor) {
			super(monitor);
		}
		
		public boolean isCanceled() {
			if (fCancelled || super.isCanceled()) {
				return true;
			}
			return false;
		}
	}
	
	private void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
	
	/**
	 * A node counts when it has a content or structural change, or when its first attribute delta
	 * is for something other than the problem report. Returning false skips that node's children.
	 * Example: a delta whose only change is the PROBLEM_REPORT attribute yields false.
	 */
	private boolean isRelevantForProblemChecker(IPlanElementDelta delta) {
		final boolean[] result = new boolean[1];
		delta.accept(new IPlanElementDeltaVisitor() {
			public boolean visit(IPlanElementDelta delta) {
				if (delta.isContentChange() || delta.isStructuralChange()) {
					result[0] = true;
					return false;
				}
				
				IPlanAttributeDelta[] deltas = delta.getAttributeDeltas();
				if (deltas.length >= 1 && deltas[0].getAttribute() != PlanElement.PROBLEM_REPORT) {
					result[0] = true;
					return false;
				}

				return true;
			}
		});
		return result[0];
	}
}
