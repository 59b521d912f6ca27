package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Objects of this class provide access to key objects for the UI. The Shell provides
 * standard SWT operations such as setting up a current parent. The IWorkbenchPage provides
 * access to the workbench page. The user operation runner provides a suitable source of
 * thread usage for handling delegated tasks (wizard/dialogs) or submitting background tasks.
 */
public final class UIContext implements IShellProvider {
	
	/**
	 * All four fields are set only by the private constructor, so instances come only from the
	 * static factories below.
	 */
	private volatile Display display;
	private Shell targetShell;
	private IOperationRunner userOperationRunner;
	private IWorkbenchPage page;
	
	private UIContext(Display display, Shell targetShell, IWorkbenchPage page, IOperationRunner userOperationRunner) {
		this.display = display;
		this.targetShell = targetShell;
		this.page = page;
		this.userOperationRunner = userOperationRunner;
	}

	/**
	 * Get the display associated with this context
	 * @return Display
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * Get the shell associated with this context
	 * @return Shell
	 */
	public Shell getShell() {
		return targetShell;
	}
	
	/**
	 * Return the IOperationRunner for the context - this runner will interact with the user
	 * rather than running silently.
	 * @return IOperationRunner that can interact with the user
	 * 
	 */
	public IOperationRunner getUserOperationRunner() {
		return userOperationRunner;
	}
	
	/**
	 * Get the workbench page for this context.
	 * @return the workbench page
	 */
	public IWorkbenchPage getPage() {
		return page;
	}

	/**
	 * Create a UI context from a workbench part
	 * @param part workbench part that this context represents
	 * @return UIContext
	 */
	public static UIContext createPartContext(IWorkbenchPart part) {
		// Passing true gives the user-facing runner; WidgetFactoryContext passes false to the same
		// constructor for its background runner.
		PartSiteJobRunner userOperationRunner = new PartSiteJobRunner(part.getSite(), true);		
		// Display.getCurrent() is null off the UI thread, and this factory does not check it, so
		// the context can then hold a null display.
		return new UIContext(Display.getCurrent(), part.getSite().getShell(), part.getSite().getPage(), userOperationRunner);
	}
	
	/**
	 * Create a UI context from a workbench part
	 * @param part workbench part that this context represents
	 * @param jobName name for the job if a job is dispatched
	 * @return UIContext
	 */
	public static UIContext createPartContext(IWorkbenchPart part, String jobName) {
		PartSiteJobRunner userOperationRunner = new PartSiteJobRunner(part.getSite(), true);		
		userOperationRunner.setName(jobName);
		return new UIContext(Display.getCurrent(), part.getSite().getShell(), part.getSite().getPage(), userOperationRunner);
	}

	/**
	 * Create a ui context from the current display, a shell, and a page. This method of creating a page will
	 * create an executor that provides visual feedback to the user (e.g. a progress dialog will be shown)
	 * @param shell Shell to use as a parent for operations (non-null)
	 * @param page IWorkbenchPage to use as the site (non-null)
	 * @param jobName The name of the jobs to be run in the background
	 * @return UIContext
	 */
	public static UIContext createPageContext(Shell shell, IWorkbenchPage page, String jobName) {
		// This overload must run on the UI thread; elsewhere getCurrent() returns null and
		// IllegalStateException is thrown.
		Display display = Display.getCurrent();
		if (display == null) {
			throw new IllegalStateException();
		}
		return createPageContext(display, shell, page, jobName);
	}
	
	/**
	 * Create a ui context from the current display, a shell, and a page. This method of creating a page will
	 * create an executor that provides visual feedback to the user (e.g. a progress dialog will be shown)
	 * @param shell Shell to use as a parent for operations
	 * @param page IWorkbenchPage to use as the site
	 * @return UIContext
	 */
	public static UIContext createPageContext(Shell shell, IWorkbenchPage page) {
		// Uses the default job name from Messages.UIContext_0.
		return createPageContext(shell, page, Messages.UIContext_0);
	}
	
	/**
	 * Create a ui context from a display, shell, and a page. This method of creating a page will
	 * create an executor that provides visual feedback to the user (e.g. a progress dialog will be shown)
	 * @param display Display to use with this context
	 * @param shell Shell to use as a parent for operations
	 * @param page IWorkbenchPage to use as the site
	 * @return UIContext
	 */
	public static UIContext createPageContext(Display display, Shell shell, IWorkbenchPage page) {
		// No job name is given to the runner in this overload.
		JobRunner userJobRunner = new JobRunner(true);
		return new UIContext(display, shell, page, userJobRunner);
	}
	
	/**
	 * Create a ui context from a display, shell, and a page. This method of creating a page will
	 * create an executor that provides visual feedback to the user (e.g. a progress dialog will be shown)
	 * @param display Display to use with this context
	 * @param shell Shell to use as a parent for operations
	 * @param page IWorkbenchPage to use as the site
	 * @param jobName input This is the name to use for any job that runs in the thread
	 * @return UIContext
	 */
	public static UIContext createPageContext(Display display, Shell shell, IWorkbenchPage page, String jobName) {
		JobRunner userJobRunner = new JobRunner(jobName, true);
		return new UIContext(display, shell, page, userJobRunner);
	}

	/**
	 * Create a createShellContext from a shell without a known page using the given operation runner as the 
	 * runner for user operations
	 * @param shell the shell (non-null)
	 * @param userOperationRunner the runner for user operations
	 * @return UIContext
	 */
	public static UIContext createShellContext(Shell shell, IOperationRunner userOperationRunner) {
		// The page comes from the active workbench window, not necessarily the window owning the
		// shell; there must be an active window and page, or IllegalStateException is thrown.
		IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (ww == null) {
			throw new IllegalStateException(Messages.UIContext_1);
		}
		IWorkbenchPage page = ww.getActivePage();
		if (page == null) throw new IllegalStateException("No active workbench page"); //$NON-NLS-1$
		// The display is taken from the shell rather than from the calling thread.
		return new UIContext(shell.getDisplay(), shell, page, userOperationRunner);
	}
	
	/**
	 * Create a createShellContext from a shell without a known page
	 * @param shell the shell (non-null)
	 * @return UIContext
	 */
	public static UIContext createShellContext(Shell shell) {
		// Uses the default job name from Messages.UIContext_3.
		return createShellContext(shell, Messages.UIContext_3);
	}

	/**
	 * Create a createShellContext from a shell without a known page
	 * @param shell the shell (non-null)
	 * @param jobName name to use for the job name
	 * @return UIContext
	 */
	public static UIContext createShellContext(Shell shell, String jobName) {
		IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (ww == null) throw new IllegalStateException("No active workbench page"); //$NON-NLS-1$
		IWorkbenchPage page = ww.getActivePage();
		if (page == null) throw new IllegalStateException("No active workbench page"); //$NON-NLS-1$
		// Goes through createPageContext(Shell, IWorkbenchPage, String), which takes
		// Display.getCurrent(), so this overload also throws IllegalStateException off the UI
		// thread.
		return createPageContext(shell, page, jobName);
	}

	/**
	 * Dispatch a runnable to the UI thread (asynchronous exec). The runnable may be queued
	 * for future execution. If the target shell is not disposed when the runnable is 
	 * executed then it will be run, if the shell is disposed then the runnable will 
	 * be cancelled
	 * @param runnable Runnable to run
	 */
	public void asyncExec(final Runnable runnable) {
		SWTUtil.greedyExec(display, new Runnable() {
			public void run() {
				// Disposal is checked when the runnable executes, not when it is queued, so a
				// shell disposed in between drops the runnable.
				if (targetShell.isDisposed()) {
					return;
				}
				runnable.run();
			}
		});
	}
	
	/**
	 * Creates a shell UI context when we know the display and jobRunner but don't know the shell
	 * @param display the display (must not be null)
	 * @param jobRunner - the Job Runner
	 */
	public static UIContext createShellContext(Display display, JobRunner jobRunner) {
		// The active shell is preferred; otherwise the display's first shell is used, and a
		// display with no shells throws IllegalStateException.
		Shell shell = display.getActiveShell();
		if (shell == null) {
			Shell[] shells = display.getShells();
			if (shells.length == 0)
				throw new IllegalStateException("No shells available in current display"); //$NON-NLS-1$
			shell = shells[0];
		}
		// A JobRunner resolves to the IOperationRunner overload, so an active workbench window and
		// page are still required.
		return createShellContext(shell, jobRunner);
	}
}
