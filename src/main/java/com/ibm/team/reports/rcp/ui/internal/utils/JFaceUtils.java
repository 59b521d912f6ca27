package com.ibm.team.reports.rcp.ui.internal.utils;

import com.ibm.team.reports.rcp.ui.utils.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * J face utilities for asynchronous callback and
 * generic tree-walking code.
 */
public class JFaceUtils {

	/**
	 * Show a message in the UI at some convenient location.
	 * @param title
	 * @param message
	 */
	public static void showMessage(final String title, final String message, final int severity)
	{
	    	// Every dialog helper here finds its shell through getWorkbenchPage; when there is no
	    	// page, nothing is shown and the call just returns.
	    	final IWorkbenchPage page = getWorkbenchPage();
	    	if (page != null)
	    	{
	    		final Shell shell = page.getWorkbenchWindow().getShell();
	    		// asyncExec lets this be called from a non-UI thread and returns without waiting
	    		// for the dialog.
	    		shell.getDisplay().asyncExec(new Runnable()
	    		{
	    			public void run()
	    			{
	    				// Only IStatus.ERROR opens an error dialog; every other severity is shown
	    				// as a warning.
	    				switch(severity)
	    				{
	    				case IStatus.ERROR:
	    					MessageDialog.openError(shell, title, message);
	    					return;
	    				default:
	    					MessageDialog.openWarning(shell, title, message);
	    					return;
	    				}
	    			}
	    		});
	    	}
	}

	/**
	 * Show a message in the UI at some convenient location.
	 * @param title
	 * @param message
	 */
	public static void showMessageBlocking(final String title, final String message, final int severity)
	{
	    	final IWorkbenchPage page = getWorkbenchPage();
	    	if (page != null)
	    	{
	    		final Shell shell = page.getWorkbenchWindow().getShell();
	    		// syncExec blocks the calling thread until the user closes the dialog.
	    		shell.getDisplay().syncExec(new Runnable()
	    		{
	    			public void run()
	    			{
	    				switch(severity)
	    				{
	    				case IStatus.ERROR:
	    					MessageDialog.openError(shell, title, message);
	    					return;
	    				default:
	    					MessageDialog.openWarning(shell, title, message);
	    					return;
	    				}
	    			}
	    		});
	    	}
	}

	public static boolean showMessageBlocking(final String title, final String message, final String[] buttons, final int severity)
	{
		int result = showMessageButtonsBlocking(title, message, buttons, severity);
		// True only when the button at index 0 was pressed.
		if (result == 0)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Show a message in the right place with the given buttons and return the value.
	 * @param title
	 * @param message
	 * @param buttons
	 * @param severity
	 * @return the index of the pressed button
	 */
	public static int showMessageButtonsBlocking(final String title, final String message, final String[] buttons, final int severity)
	{
	    	// Button index 1 is the default button.
	    	return showMessageButtonsBlocking(title, message, buttons, severity, 1);
	}

	public static int showMessageButtonsBlocking(final String title, final String message, final String[] buttons, final int severity, final int defaultButton)
	{
	    	// A one-element array lets the anonymous Runnable hand the pressed index back out,
	    	// since captured locals must be final.
	    	final int[] returnValue = new int[1];
	    	final IWorkbenchPage page = getWorkbenchPage();
	    	if (page != null)
	    	{
	    		final Shell shell = page.getWorkbenchWindow().getShell();
	    		shell.getDisplay().syncExec(new Runnable()
	    		{
	    			public void run()
	    			{
	    				MessageDialog messageDialog = new MessageDialog(shell, title, null, message, severity, buttons, defaultButton);
	    				returnValue[0] = messageDialog.open();
	    			}
	    		});
	    	}
	    	// When there is no workbench page, no dialog opens and this stays 0.
	    	return returnValue[0];
	}

	/**
	 * Execute the following runnable in the right UI thread.
	 * @param runnable
	 */
	public static void syncExec(final Runnable runnable)
	{
	    	IWorkbenchPage page = getWorkbenchPage();
	    	if (page != null)
	    	{
	    		Shell shell = page.getWorkbenchWindow().getShell();
	    		shell.getDisplay().syncExec(new Runnable()
	    		{
	    			public void run()
	    			{
	    				runnable.run();
	    			}
	    		});
	    	}
	}

	/**
	 * Show an error in the right place.
	 * @param title
	 * @param message
	 * @param e
	 */
	public static void showError(final String title,final String message,final Throwable e) {
	    	final IWorkbenchPage page = getWorkbenchPage();
	    	if (page != null)
	    	{
	    		final Shell shell = page.getWorkbenchWindow().getShell();
	    		shell.getDisplay().asyncExec(new Runnable()
	    		{
	    			public void run()
	    			{
	    				// With a throwable, an ErrorDialog shows a status built from it; without
	    				// one, a plain error message is shown.
	    				if (e != null)
	    				{
	    					ErrorDialog.openError(shell, title, null, StatusUtil.newStatus("com.ibm.team.reports.rcp.ui", message, e));
	    				} else
	    				{
	    					MessageDialog.openError(shell, title, message);
	    				}
	    			}
	    		});
	    	}
	}

	/**
	 * Show an error in the right place.
	 * @param title
	 * @param message
	 * @param status OUr status object including the exception
	 */
	public static void showError(final String title,final String message,final IStatus status) {
	    	final IWorkbenchPage page = getWorkbenchPage();
	    	if (page != null)
	    	{
	    		final Shell shell = page.getWorkbenchWindow().getShell();
	    		shell.getDisplay().asyncExec(new Runnable()
	    		{
	    			public void run()
	    			{
	    				ErrorDialog.openError(shell, title, message, status);
	    			}
	    		});
	    	}
	}

	/**
	 * Returns the correct Workbench page or null if no Workbench page is ready.
	 * @return the workbench page, or null
	 */
	public static IWorkbenchPage getWorkbenchPage() 	{
		// Falls back to the first open window when none is active, and then to that window's first
		// page; returns null only when there is no window or no page.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		
		if (window == null)
			if (workbench.getWorkbenchWindowCount() > 0)
				window = workbench.getWorkbenchWindows()[0];
			else 
				return null;
		
		IWorkbenchPage page = window.getActivePage();
		
		if (page == null)
			if (window.getPages().length > 0)
				page = window.getPages()[0];
			else return null;				

		return page;
	}

	/**
	 * Returns the first segment from the root end that is an instance of desiredClass, or null;
	 * the cast is guarded by isInstance.
	 */
	public static <T> T getSelected(TreePath tree, Class<T> desiredClass)
	{
		for (int idx=0;idx<tree.getSegmentCount();idx++)
		{
			Object next = tree.getSegment(idx);
			if (desiredClass.isInstance(next))
			{
				return (T) next;
			}
		}

		return null;
	}

	/**
	 * A different strategy selection.
	 * @param selection
	 * @param desiredClass
	 * @return the first matching segment of each selected path
	 */
	public static <T> List<T> getSelected(ITreeSelection selection, Class<T> desiredClass)
	{
		// Paths with no matching segment are skipped, so the list can be shorter than the
		// selection; an empty selection gives an empty list.
		TreePath[] paths = selection.getPaths();

		List<T> result = new ArrayList<T>();
		for (int i=0;i<paths.length;i++)
		{
			TreePath treePath = paths[i];
			T next = getSelected(treePath, desiredClass);
			if (next != null)
			{
				result.add(next);
			}

		}

		return result;
	}
}
