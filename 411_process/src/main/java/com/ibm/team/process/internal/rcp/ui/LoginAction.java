/*
 * Logs users into team repositories from a workbench selection or headlessly, running one
 * background job per repository. run turns selected project areas into their origin repositories,
 * then login schedules a job that spends most of its progress on repo.login and, when a workbench
 * part is known, the rest on checking how soon the server license expires. Login failures are
 * shown in an error dialog and logged rather than returned as job status. The selection and part
 * come in through the IObjectActionDelegate callbacks, so with the no-argument constructor
 * selectionChanged must run before run(IAction).
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LoginAction extends Action implements IObjectActionDelegate {
    
    /**
     * open the warning panel if the server set an expiration and 
     * the expiration hits 15 days or less.
     */
    private static final int SERVER_EXPIRATION_THRESHOLD = 15;  // days
    
    private IStructuredSelection fSelection;

	/**
	 * Set by setActivePart; stays null for instances made by either constructor alone, which makes
	 * login skip both the license check and the user-job flag.
	 */
	private IWorkbenchPart fTargetPart;
    
    /**
     * Constructor for LoginAction.
     */
    public LoginAction(IStructuredSelection selection) {
        super(Messages.LoginAction_0); 
        fSelection = selection;
    }
    
    public LoginAction() {
        super();
    }

    /**
     * Each project area handle is replaced by its origin and other elements are passed on
     * unchanged; login later casts every element to ITeamRepository, so any other kind of element
     * fails there with a ClassCastException.
     */
    public void run() {
		Iterator selection = fSelection.iterator();
		List teamRepositories = new ArrayList();
		while (selection.hasNext()) {
			Object next = selection.next();
			if (next instanceof IProjectAreaHandle) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) next;
				teamRepositories.add(projectAreaHandle.getOrigin());
			} else {
				teamRepositories.add(next);
			}
		}
		login(fTargetPart, teamRepositories);
    }
    
    /**
     * One job is scheduled per repository, in list order, and the jobs then run independently of
     * each other; an empty list schedules nothing.
     */
    private void login(final IWorkbenchPart targetPart, List teamRepositories) {
        Iterator iter = teamRepositories.iterator();
        while (iter.hasNext()) {
            final ITeamRepository repo = (ITeamRepository) iter.next();
            String jobName = NLS.bind(Messages.LoginAction_1, RepositoryLabelProvider.getRepositoryText(repo)); 
            Job loginJob = new Job(TextProcessor.process(jobName, "")) { //$NON-NLS-1$
                public IStatus run(IProgressMonitor monitor) {
                    try {
                        // The 1000 units split as 950 for login and 50 for the license check;
                        // without a target part those 50 units are never worked.
                        monitor.beginTask("", 1000); //$NON-NLS-1$
                        repo.login(new SubProgressMonitor(monitor, 950));
                        if (targetPart != null)
                        	checkServerLicenseExpiration(targetPart, repo, new SubProgressMonitor(monitor, 50));
                    }  catch (TeamRepositoryException e) {
                        // Catches TeamRepositoryException from both login and the license check,
                        // so a failing check after a successful login is also reported through the
                        // login error dialog.
                        reportLoginException(getShell(targetPart), e);
                    }
                    // OK is returned even after a failure because the error has already been shown
                    // and logged; exception types other than TeamRepositoryException are not
                    // caught here.
                    return Status.OK_STATUS;
                }
            };
            // Only jobs started with a workbench part are marked as user jobs; headless logins
            // stay plain background jobs.
            if (targetPart != null)
        	loginJob.setUser(true);
            loginJob.schedule();
        }
    }
    
    /**
     * Open a dialog that indicates the error that occured trying to
     * log the user into the repository
     */
    public static void reportLoginException(final Shell shell, final TeamRepositoryException exception) {
        // The dialog is handed to DisplayHelper.asyncExec with the shell rather than opened
        // directly, since this is called from the login job's thread; the exception is logged
        // afterwards either way.
        DisplayHelper.asyncExec(shell, new Runnable() {
            public void run() {
                RepositoryLoginErrorDialog.openError(shell, exception);
            }
        });
        ProcessRCPUIPlugin.getDefault().log(exception);
    }
    
    /*
     * Runs the login without a target part: the job is not shown as a user
     * job and the server license expiration check is skipped.
     */
    
    public static void runHeadless(List repos) {
        new LoginAction().loginHeadless(repos);
    }
    
    private void loginHeadless(List repos) {
        login(null, repos);
    }
    
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart = targetPart;
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * Casts to IStructuredSelection, so the action must be contributed for structured selections;
	 * enablement is recomputed on every selection change.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = (IStructuredSelection) selection;
        action.setEnabled(isEnabled(fSelection));        
	}
    /**
     * Returns true at the first repository whose state is 3 or whose error state is nonzero, and
     * false if none matches or the selection is empty; every element is cast to ITeamRepository.
     */
    private boolean isEnabled(IStructuredSelection selection) {
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            ITeamRepository next = (ITeamRepository) iter.next();
            int state = next.getState();
            int errorState = next.getErrorState();
            if (state == 3 ||
                    errorState != 0)
                return true;
        }
        return false;
    }
    
    /**
     * Tries the part's site shell, then the active workbench window, then the first of all
     * workbench windows, then the current display's active shell, moving on only while the shell
     * is still null or disposed. The result can still be null, for example off the UI thread,
     * where Display.getCurrent returns null.
     */
    private static Shell getShell(IWorkbenchPart targetPart) {
    	Shell shell = null;
    	if (targetPart != null) {
            // if a target part is provided, use it to get the shell
    		shell = targetPart.getSite().getShell();
    	}
        if (shell == null || shell.isDisposed()) {
            // next choice for shell: get the active workbench window
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window == null) {
                // last choice for shell: get a workbench window, any workbench window
                IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
                if (windows.length > 0)
                    window = windows[0];
            }
            if (window != null) {
                shell = window.getShell();
            }
        }
        if (shell == null || shell.isDisposed()) {
            // ultimate alternative: get the current Display and get its active shell
            Display display = Display.getCurrent();
            if (display != null) {
                shell = display.getActiveShell();
            }
        }
        return shell;
    }
    
    private void checkServerLicenseExpiration(final IWorkbenchPart targetPart, final ITeamRepository repo, IProgressMonitor monitor) 
    		throws TeamRepositoryException {
    	LicenseAdminLibrary adminLibrary = new LicenseAdminLibrary(repo);
    	IServerLicenseType serverLicense = adminLibrary.getServerLicenseType(monitor);
    	Date expirationDate = serverLicense.getExpirationTime();
        Date currentTime = new Date();
        // No warning is shown for a server license with no expiration or one already past.
        if (expirationDate == null || expirationDate.before(currentTime))
        	return;
        long millisToExpiration = expirationDate.getTime() - currentTime.getTime();
        // 86,400,000 fits in an int, so this int product does not overflow before it is widened to
        // long.
        long millisPerDay = 24 * 60 * 60 * 1000;
        // Partial days round up: 36 hours left gives 1.5, so 2 days; 20 hours gives 1 day and the
        // singular message. Exactly 15 days gives 15 and still warns, while 15 days plus one
        // millisecond rounds up to 16 and returns below.
        int daysLeft = (int) Math.ceil(((double)millisToExpiration) / millisPerDay);
        if (daysLeft > SERVER_EXPIRATION_THRESHOLD)
        	return;
    	final String message;
        if (daysLeft == 1)
        	message = NLS.bind(Messages.LoginAction_5, RepositoryLabelProvider.getRepositoryText(repo)); 
        else
        	message = NLS.bind(Messages.LoginAction_6, RepositoryLabelProvider.getRepositoryText(repo), Integer.toString(daysLeft));
        // The shell is looked up once to queue the runnable and again inside it, so the dialog
        // uses whichever shell is valid when it opens.
        DisplayHelper.asyncExec(getShell(targetPart), new Runnable() {
            public void run() {
            	MessageDialog.openWarning(getShell(targetPart), Messages.LoginAction_7, message); 
            }
        });
    }
}
