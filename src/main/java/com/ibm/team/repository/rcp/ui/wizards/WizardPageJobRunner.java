/*
 * Queues operations under display names and runs them one after another inside the wizard
 * container's progress context. enqueue records an operation and, if no run is in progress, starts
 * container.run with a runnable that calls the private run loop. Later enqueue calls only add to
 * the queue, which the running loop picks up because it rereads the map on each pass. The
 * queueNames map is the lock for both the queue and the scheduled flag. Problems gathered in a
 * StatusCollector are logged and shown in an error dialog on the UI thread.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WizardPageJobRunner implements IOperationRunner {

	private IWizardContainer container;
	/**
	 * Insertion order gives first-in, first-out processing; keys are operations and values are
	 * their display names.
	 */
	private LinkedHashMap /*Operation -> String*/ queryNames = new LinkedHashMap();
	private boolean scheduled;
	private Display display;

	public WizardPageJobRunner(IWizardContainer container) {
		this.container = container;
		// The display is captured here, so the runner should be built on the UI thread, because
		// error dialogs from the worker are posted to this display.
		this.display = Display.getCurrent();
	}
	
	/**
	 * Only a pending operation can be removed; one the loop has already taken keeps running.
	 */
	public void dequeue(Operation toCancel) {
		synchronized (queryNames) {
			queryNames.remove(toCancel);
		}
	}


	public void enqueue(final String operationName, Operation toRun) {
		
		boolean shouldSchedule = false;
		
		synchronized (queryNames) {
			// Enqueueing an operation that is already pending keeps its first name and its place
			// in the queue.
			if (!queryNames.containsKey(toRun)) {
				queryNames.put(toRun, operationName);
			}
			
			if (!scheduled) {
				scheduled = true;
				shouldSchedule = true;
			}
		}
		
		try {
			if (shouldSchedule) {
				container.run(true, true, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						
						final SubMonitor progress = SubMonitor.convert(monitor);
						StatusCollector sc = new StatusCollector();
						
						WizardPageJobRunner.this.run(progress, sc);
						final IStatus status = sc.getStatus();
						
						// The dialog title is the name passed to the enqueue call that started
						// this run, even when the problem came from another operation it ran.
						if (!status.isOK()) {
							WizardPageJobRunner.this.display.asyncExec(new Runnable() {
								public void run() {
									reportError(operationName, status);
								}
							});
						}
					}
				});
			}
		} catch (InvocationTargetException e) {
			reportError(operationName, StatusUtil.newStatus(this, e.getTargetException()));
		} catch (InterruptedException e) {
			// ignore
		}
	}
 
	private void reportError(String operationName, IStatus status) {
		Shell shell = container.getShell();
		StatusUtil.log(status);
		// The status is logged in every case, but the dialog opens only while the wizard's shell
		// still exists.
		if (!shell.isDisposed()) {
			ErrorDialog.openError(shell, operationName, null, status);
		}
	}


	private void run(SubMonitor reporter, IStatusCollector problems) throws InvocationTargetException {
		
		try {
			while (true) {
				
				int remain;
				
				Operation next;
				String nextName;
				
				synchronized (queryNames) {
					remain = queryNames.size();
					if (remain == 0) {
						return;
					}
					next = (Operation) queryNames.keySet().iterator().next();
					nextName = (String) queryNames.remove(next);
				}
				
				// Each pass resizes the remaining work to 100 units per queued operation; for
				// example, three left gives 300, and the next child takes 100 of it.
				reporter.setWorkRemaining(remain * 100);
				
				try {
					if (nextName == null) {
						// A null name makes the loop throw before the operation runs.
						throw new NullPointerException();
					}
					reporter.setTaskName("");
					next.run(reporter.newChild(100, SubMonitor.SUPPRESS_NONE), problems);
				} catch (OperationCanceledException e) {
					// ignore
				} catch (OperationFailedException e) {
					problems.reportProblem(e.getReason());
				}
			}
		} finally {
			synchronized (queryNames) {
				// Clearing the flag on every exit lets the next enqueue start a new run.
				scheduled = false;
			}
		}
	}
}
