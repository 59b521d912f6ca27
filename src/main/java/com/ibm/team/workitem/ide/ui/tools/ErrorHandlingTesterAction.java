/*
 * Opens a dialog of buttons, each of which schedules a job that fails in a chosen way, to exercise
 * how job failures are reported. The dialog builds four groups of buttons. In two groups the jobs
 * return an ERROR status carrying an exception, and in the other two the jobs throw it. Each kind
 * pairs an unexpected failure with a connection failure wrapped in a RuntimeException. Every group
 * has a Job and a UIJob, each once with default settings and once marked as a system job, for
 * sixteen buttons. The action keeps the window given to init and opens the dialog on that window's
 * shell when run.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.internal.GlobalModelAction;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class ErrorHandlingTesterAction extends GlobalModelAction {

	/**
	 * Used for the action's constructor arguments and as the dialog title.
	 */
	private static final String NAME = "Error Handling Tester"; //$NON-NLS-1$

	static class ErrorHandlingTester extends Dialog {

		protected ErrorHandlingTester(Shell parent) {
			super(parent);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(NAME);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			// The unexpected cases pass a checked and an unchecked exception directly. The
			// expected cases wrap a ConnectionException with a socket cause inside a
			// RuntimeException, so only the cause chain, not the outer type, tells them apart.
			createStatusJobs(composite, "unexpected status", new TeamRepositoryException("Unexpected Exception")); //$NON-NLS-1$ //$NON-NLS-2$
            createStatusJobs(composite, "expected status", new RuntimeException(new ConnectionException("HTTP error 'Connection refused: ...'", new ConnectException()))); //$NON-NLS-1$ //$NON-NLS-2$
            
			createExceptionJobs(composite, "unexpected exception", new NullPointerException()); //$NON-NLS-1$
            createExceptionJobs(composite, "expected exception", new RuntimeException(new ConnectionException("HTTP error 'No route to host...'", new NoRouteToHostException()))); //$NON-NLS-1$ //$NON-NLS-2$
			
			return composite;
		}
		
		/**
		 * Adds four buttons whose jobs return an error status: a FoundationJob and a
		 * FoundationUIJob, each plain and marked system. The options text keeps the labels
		 * distinct across groups.
		 */
		private void createStatusJobs(Composite composite, String options, final Exception x) {
            Job job = null;
            final String name = "Legacy Job (user, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
            job = createStatusJob(name, x);
            createButton(composite, name, job);
            
            final String name2 = "Legacy UIJob (user, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
            job = createStatusUIJob(name2, x);
            createButton(composite, name2, job);
            
            final String name3 = "Legacy Job (system, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
            job = createStatusJob(name3, x);
            // setSystem must be called before the job is scheduled; here it is set at creation,
            // before any button can schedule the job.
            job.setSystem(true);
            createButton(composite, name3, job);
            
            final String name4 = "Legacy UIJob (system, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
            job = createStatusUIJob(name4, x);
            job.setSystem(true);
            createButton(composite, name4, job);
		}
		
		private Job createStatusJob(final String name, final Exception x) {
		    Job job;
		    job = new FoundationJob("Running " + name) { //$NON-NLS-1$
                @Override
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                    // The job itself completes normally and reports failure only through the
                    // returned ERROR status, with the exception attached.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", name + " Message", x); //$NON-NLS-1$ //$NON-NLS-2$
                }
            };
            return job;
		}
		
		private Job createStatusUIJob(final String name, final Exception x) {
            Job job;
            job = new FoundationUIJob("Running " + name) { //$NON-NLS-1$
                @Override
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    // Same status as the FoundationJob variant, but returned from the UI variant's
                    // runProtectedInUI.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", name + " Message", x); //$NON-NLS-1$ //$NON-NLS-2$
                }
            };
            return job;
        }
		
		/**
		 * Mirrors createStatusJobs, but these jobs throw the exception instead of returning a
		 * status.
		 */
		private void createExceptionJobs(Composite composite, String options, final Exception x) {
			Job job = null;
			final String name = "Legacy Job (user, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
			job = createExceptionJob(name, x);
			createButton(composite, name, job);
			
			final String name2 = "Legacy UIJob (user, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
			job = createExceptionUIJob(name2, x);
			createButton(composite, name2, job);
			
			final String name3 = "Legacy Job (system, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
			job = createExceptionJob(name3, x);
			job.setSystem(true);
			createButton(composite, name3, job);
			
			final String name4 = "Legacy UIJob (system, " + options + ")";  //$NON-NLS-1$//$NON-NLS-2$
			job = createExceptionUIJob(name4, x);
            job.setSystem(true);
			createButton(composite, name4, job);
		}
		
		private Job createExceptionJob(final String name, final Exception x) {
		    Job job;
		    job = new FoundationJob("Running " + name) { //$NON-NLS-1$
                @Override
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                    // runProtected declares throws Exception, so the stored exception, checked or
                    // not, is rethrown unchanged, and the same instance is thrown on every run.
                    throw x;
                }
            };
            return job;
		}
		
		private Job createExceptionUIJob(final String name, final Exception x) {
            Job job;
            job = new FoundationUIJob("Running " + name) { //$NON-NLS-1$
                @Override
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    throw x;
                }
            };
            return job;
        }
		
		/**
		 * Each job is built once per dialog, and every press of its button schedules that same
		 * instance again.
		 */
		private void createButton(Composite composite, String name, final Job job) {
			Button button = new Button(composite, SWT.PUSH);
			button.setText(name);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					job.schedule();
				}
			});
		}
	}
	
	private IWorkbenchWindow fWindow;
	
	public ErrorHandlingTesterAction() {
		// NAME fills the first three constructor arguments, and the last one is the icon path.
		super(NAME, NAME, NAME, "icons/generic.gif"); //$NON-NLS-1$
	}

	public void run() {
		// init must have run first, because the dialog is parented on the stored window's shell.
		new ErrorHandlingTester(fWindow.getShell()).open();
	}

	public void init(IWorkbenchWindow window) {
	    fWindow = window;
	}
}
