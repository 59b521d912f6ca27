/*
 * Repairs the metadata of a set of sandboxes from a preference page button, running the work
 * inside a modal progress dialog. repairSandboxes checks for corruption, asks the user to confirm
 * when none is found, then builds an instance whose success and failure hooks re-enable the
 * button, and schedules it. Control flows schedule → run → doRun. doRun holds the workspace root
 * rule, logs into every known repository, caps content threads on Windows, and calls repair.
 * repair runs one metadata repair operation per sandbox, with a RebuildParticipant collecting what
 * each reports. Outcomes come back through success or failure, which log and show dialogs on the
 * UI thread.
 */
package com.ibm.team.internal.filesystem.ui.corruption;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.utils.ExceptionUtil;
import com.ibm.team.filesystem.client.operations.IMetadataRepairOperation;
import com.ibm.team.filesystem.client.operations.MetadataRepairDilemmaHandler;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.SCMPlatform;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RebuildCFAJob {

	/**
	 * Sandboxes to repair, walked in iteration order by repair; the reference passed to the
	 * constructor is stored as is.
	 */
	private final Collection<ISandbox> sandboxes;

	/**
	 * Empty input returns at once, leaving the button untouched. Otherwise the user is asked to
	 * confirm only when no corruption is detected, and answering No returns without scheduling.
	 * When the job is scheduled, the button stays disabled until the job's success or failure hook
	 * runs.
	 */
	public static void repairSandboxes(final Collection<ISandbox> sandboxes, final Button rebuild, IProgressMonitor monitor) throws FileSystemException {
        if (sandboxes.isEmpty()) {
            return;
        }
        if (sandboxes.size() == 1) {
        	final ISandbox sandbox = sandboxes.iterator().next();
    		if (!sandbox.isCorrupted(monitor)) {
    			// A one-element array lets the anonymous Runnable hand its answer back, since
    			// captured locals must be final.
    			final boolean[] result = new boolean[1];
    			// syncExec blocks until the question dialog closes, so result[0] is set before it
    			// is read below.
    			Display.getDefault().syncExec(new Runnable() {
    				@Override
    				public void run() {
    					result[0] = MessageDialog.openQuestion(rebuild.getShell(), Messages.SourceControlPreferencePage_0, NLS.bind(
    							Messages.SandboxPreferencePage_OneSandboxNotCorrupt, sandbox.getRoot().toOSString()));
    				}
    			});
    			if (!result[0]) {
    				return;
    			}
    		}
    	} else {
        	boolean corrupt = false;
        	// Each sandbox gets one unit, and the loop stops at the first corrupt one. For
        	// example, with three sandboxes where the first is corrupt, only one of three units is
        	// used.
        	SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size());
        	for (Iterator iterator = sandboxes.iterator(); iterator.hasNext();) {
                ISandbox sandbox = (ISandbox) iterator.next();
    			if (sandbox.isCorrupted(progress.newChild(1))) {
    				corrupt = true;
    				break;
    			}
    		}
        	if (!corrupt) {
    			final boolean[] result = new boolean[1];
    			Display.getDefault().syncExec(new Runnable() {
    				@Override
    				public void run() {
    					result[0] = MessageDialog.openQuestion(rebuild.getShell(), Messages.SourceControlPreferencePage_0, Messages.SandboxPreferencePage_MultipleSandboxesNotCorrupt);
    				}
    			});
    			if (!result[0]) {
    				return;
    			}
    		}
    	}
		// failure first calls the base behaviour, which logs and shows an error dialog unless the
		// status is CANCEL. It then calls success, so the button is re-enabled whether the repair
		// worked, failed or was cancelled.
		final RebuildCFAJob rebuildJob = new RebuildCFAJob(sandboxes) {
			@Override
			public void success(IStatus status) {
				if (!rebuild.isDisposed()) {
					// success can be called from the progress dialog's forked worker thread, so
					// the widget update is posted to the UI thread. The disposal check is repeated
					// inside because the button may be disposed before the posted Runnable runs.
					rebuild.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!rebuild.isDisposed()) {
								rebuild.setEnabled(true);
							}
						}
					});
				}
			}

			@Override
			public void failure(IStatus status) {
				super.failure(status);
				success(status);
			}
		};
		// schedule only posts an asyncExec, so the button is disabled here before the progress
		// dialog ever opens.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				rebuildJob.schedule(rebuild);
				rebuild.setEnabled(false);
			}
		});
	}

    /**
     * Carries the repository whose login went wrong, so doRun can name it in the returned status.
     * It extends Exception directly, so the TeamRepositoryException clause in doRun does not catch
     * it.
     */
    private static class RebuildLoginException extends Exception {
        final ITeamRepository repo;
        RebuildLoginException(ITeamRepository repo) {
            this.repo = repo;
        }
        public ITeamRepository getRepository() {
            return repo;
        }
    }

    private static class LoginCancelledException extends RebuildLoginException {
        LoginCancelledException(ITeamRepository repo) {
            super(repo);
        }
    }

    private static class LoginFailedException extends RebuildLoginException {
        LoginFailedException(ITeamRepository repo, TeamServiceException e) {
            super(repo);
            // Keeps the service exception as the cause; doRun reads its localized message for the
            // error text.
            initCause(e);
        }
    }

    public RebuildCFAJob(Collection<ISandbox> sandboxes) {
        this.sandboxes = sandboxes;
    }

    /**
     * If the control's shell is already disposed when the Runnable runs, nothing happens and
     * neither success nor failure is called. The dialog runs forked and cancelable. Exceptions
     * thrown by run are unwrapped into a status, and interruption becomes CANCEL_STATUS, which
     * failure ignores.
     */
    public void schedule(final Control control) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                Shell shell = control.getShell();
                if (!shell.isDisposed()) {
                    try {
                        new ProgressMonitorDialog(shell).run(true, true, new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                RebuildCFAJob.this.run(monitor);
                            }
                        });
    				} catch (InvocationTargetException e) {
    					failure(FileSystemStatusUtil.getStatusFor(e.getTargetException()));
    				} catch (InterruptedException e) {
    					failure(Status.CANCEL_STATUS);
    				}
                }
            }
        });
    }

    /**
     * A cancel thrown from the monitor is turned into CANCEL_STATUS rather than propagating, so
     * failure returns without showing a dialog.
     */
    protected void run(IProgressMonitor progress) {
        try {
            IStatus status = doRun(progress);
            if (status.isOK()) {
                success(status);
            } else {
                failure(status);
            }
        } catch (OperationCanceledException e) {
            failure(Status.CANCEL_STATUS);
        }
    }

    /**
     * Cancelled statuses are neither logged nor shown. This can be reached from the worker thread
     * or the UI thread; syncExec covers both cases.
     */
    public void failure(IStatus status) {
        if (status.getSeverity() == IStatus.CANCEL) {
            return;
        }

        UiPlugin.getDefault().getLog().log(status);
    	final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(display.getActiveShell(), Messages.RebuildCFAJob_7, status.getMessage());
			}
		});
    }

    /**
     * Hook for subclasses; the base class does nothing on success.
     */
    public void success(IStatus status) {
        // no op
    }

    private IStatus doRun(IProgressMonitor progress) {
        // The 100 units are split as 1 for acquiring the rule, 1 for login and 98 for the repair
        // itself.
        SubMonitor monitor = SubMonitor.convert(progress, Messages.RebuildCFAJob_0, 100);
        // Holding the workspace root rule keeps other workspace-rule jobs out while the metadata
        // is rebuilt. endRule sits in the outer finally so it balances beginRule on every path,
        // including the early login-error returns.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
        try {
            Job.getJobManager().beginRule(rule, monitor.newChild(1));
            try {
                // Any login problem returns an ERROR status here and skips the repair entirely.
                ensureLogin(monitor.newChild(1));
            } catch (LoginFailedException e) {
                return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
                        NLS.bind(Messages.RebuildCFAJob_11, 
                                 RepositoryUtils.getLabel(e.getRepository()),
                                 e.getCause().getLocalizedMessage()),
                        e);
            } catch (LoginCancelledException e) {
                return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
                        NLS.bind(Messages.RebuildCFAJob_12, RepositoryUtils.getLabel(e.getRepository())),
                        e);
            } catch (TeamRepositoryException e) {
            	// log the original failure in the error log, this is an unexpected failure, so we want more details and a stack trace
            	StatusUtil.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unexpected failure when logging into repository", e)); //$NON-NLS-1$
            	// return a simpler error message
            	return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", NLS.bind(Messages.RebuildCFAJob_13, e.getLocalizedMessage()), e); //$NON-NLS-1$
            }
    		
    		// The current thread limit is saved so the finally block can restore it.
    		int threads = SCMPlatform.getMaxContentThreads();
    		boolean isWindows = Platform.getOS().equals(Platform.OS_WIN32);
    		try {
        		// on Windows, limit content threads to 10 while repairing
        		if (isWindows && threads > 10) {
        			SCMPlatform.setMaxContentThreads(10);
        		}
                repair(monitor.newChild(98));
            } catch (TeamRepositoryException e) {
            	StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
            	// Checked in order: a service failure anywhere in the cause chain wins, then
            	// not-logged-in, then a generic message.
            	if (ExceptionUtil.contains(e, TeamServiceException.class)) {
            		return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.RebuildCFAJob_14, e); //$NON-NLS-1$
            	} else if (ExceptionUtil.contains(e, NotLoggedInException.class)) {
            		return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.RebuildCFAJob_15, e); //$NON-NLS-1$
            	} else {
    				return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.RebuildCFAJob_16, e); //$NON-NLS-1$
            	}
            } finally {
        		// The limit is restored only if it is still 10, so a value changed elsewhere
        		// during the repair is kept. For example, 16 is lowered to 10, the repair runs,
        		// the limit is still 10, and so it goes back to 16.
        		if (isWindows && threads > 10) {
        			if (SCMPlatform.getMaxContentThreads() == 10) {
        				SCMPlatform.setMaxContentThreads(threads);
        			}
        		}
            }
        } finally {
            Job.getJobManager().endRule(rule);
        }
        // OK is returned whenever repair finishes without throwing. Per-sandbox problems are not
        // returned here; repair logs them and shows its own dialog.
        return Status.OK_STATUS;
    }

    /**
     * Walks every registered repository, one unit each; repositories already logged in just tick.
     * The first cancel or service failure stops the loop, so any later repositories stay logged
     * out.
     */
    protected void ensureLogin(SubMonitor monitor) throws TeamRepositoryException, FileSystemException, LoginCancelledException, LoginFailedException {
        ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
        ITeamRepository[] repos = service.getTeamRepositories();
        monitor.beginTask(Messages.RebuildCFAJob_2, repos.length);
        try {
            for (ITeamRepository repo : repos) {
                monitor.setTaskName(NLS.bind(Messages.RebuildCFAJob_3, repo.getName()));
                try {
                    if (!repo.loggedIn()) {
                        repo.login(monitor.newChild(1));
                    } else {
                        monitor.worked(1);
                    }
                } catch (OperationCanceledException e) {
                    throw new LoginCancelledException(repo);
                } catch (TeamServiceException e) {
                    throw new LoginFailedException(repo, e);
                }
            }
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Callbacks from one sandbox's repair operation. Each instance records the last ignored-error
     * status and whether no descriptors were found, and repair reads both fields after the
     * operation returns.
     */
    private class RebuildParticipant extends MetadataRepairDilemmaHandler {
        
        private boolean noDescriptorsFound;
        private ISandbox sandbox;
        private IStatus status = Status.OK_STATUS;
        
        public RebuildParticipant(ISandbox sandbox) {
            this.sandbox = sandbox;
        }

        /**
         * Overwrites any earlier status, so only the latest one is kept, and logs it before
         * returning 0.
         */
        public int ignoredErrors(IStatus status) {
            this.status = status;
            UiPlugin.getDefault().getLog().log(status);
            return 0;
        }
        
        /**
         * Only logs and sets the flag; the user-facing dialog is shown once by repair after all
         * sandboxes are done.
         */
        public void noDescriptorsFound() {
            UiPlugin.getDefault().getLog().log(
                    StatusUtil.newStatus(this, NLS.bind("No sharing information has been found for ''{0}''. Projects for that sandbox will be disconnected and either need to be reshared or reloaded", sandbox.getRoot().toOSString())));
            noDescriptorsFound = true;
        }
    }

    private void repair(SubMonitor monitor) 
            throws TeamRepositoryException  {
        // Each sandbox gets 100 units; for example, three sandboxes give 300 in total.
        SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size() * 100);
        progress.setTaskName(Messages.RebuildCFAJob_4);
        IStatus status = Status.OK_STATUS;
        boolean hasMissingDescriptors = false;
        for (ISandbox sandbox : sandboxes) {
            RebuildParticipant particpant = new RebuildParticipant(sandbox);
            IMetadataRepairOperation operation = IOperationFactory.instance.getMetadataRepairOperation(sandbox.getRoot(), particpant, IRepositoryResolver.EXISTING_SHARED);
            operation.run(progress.newChild(100));
            if (particpant.status.isOK()) {
                UiPlugin.getDefault().getLog().log(
                        new Status(
                                IStatus.INFO, 
                                "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
                                NLS.bind("Repair of ''{0}'' completed without errors", sandbox.getRoot().toOSString())));
            } else {
                // Only the last non-OK status across the sandboxes is kept for the dialog; earlier
                // ones appear only in the log.
                status = particpant.status;
            }
            if (particpant.noDescriptorsFound) {
                hasMissingDescriptors = true;
            }
        }
        // The missing-sharing-information message takes precedence. When it is shown, the error
        // dialog is skipped even if some sandbox reported errors.
        if (hasMissingDescriptors) {
        	final Display display = Display.getDefault();
        	display.syncExec(new Runnable() {
        		@Override
        		public void run() {
        			MessageDialog.openInformation(display.getActiveShell(), Messages.RebuildCFAJob_NoSharingInfoFoundTitle, 
        					Messages.RebuildCFAJob_NoSharingInfoFoundDescription);
        		}
        	});
        } else if (!status.isOK()) {
        	displayError(status);
        }
        progress.done();
    }

	/**
	 * ErrorDialog is used so the user can expand the status details; syncExec makes it safe to
	 * call from the worker thread.
	 */
	private void displayError(final IStatus status) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				ErrorDialog.openError(display.getActiveShell(), Messages.RebuildCFAJob_ErrorsOccurredTitle,
						Messages.RebuildCFAJob_ErrorsOccurredDescription, status);
			}
		});
	}

	/**
	 * Delegates directly to the CopyFileAreaManager singleton for the given root.
	 */
	public static boolean requiresMigration(ILocation root) {
		return CopyFileAreaManager.instance.requiresMigration(root);
	}
}
