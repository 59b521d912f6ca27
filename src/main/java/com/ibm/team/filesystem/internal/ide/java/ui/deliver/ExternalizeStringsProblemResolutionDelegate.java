package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.actions.ExternalizeStringsAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A problem resolution delegate for externalizing the strings within the
 * {@link ICompilationUnit}s of the problem files.
 */
public class ExternalizeStringsProblemResolutionDelegate implements IAdvisorProblemResolutionDelegate {
	
	/**
	 * Externalize all strings within the problem files.
	 */
	public boolean run(IAdvisorInfo problem, IProgressMonitor monitor) {
		// The problem object must be a List of IFile, as set by
		// ProhibitNonexternalizedStringsAdvisor.
		List filesWithNonexternalizedStrings = (List) problem.getProblemObject();
		List compilationUnits = new ArrayList();
		for (Iterator it = filesWithNonexternalizedStrings.iterator(); it.hasNext();) {
			IFile file = (IFile) it.next();
			IJavaElement element = JavaCore.create(file);
			// Files that JavaCore does not map to a compilation unit are dropped without notice.
			if (element instanceof ICompilationUnit) {
				compilationUnits.add(element);
			}
		}
		// The flag is a one-element array so the anonymous Runnable can set it. Because syncExec
		// blocks, it is set before it is read below.
		final boolean[] result = new boolean[] { false };
		// With no compilation units nothing runs, and false is returned.
		if (compilationUnits.size() > 0) {
			// run the externalize strings action on the UI thread
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					IWorkbenchSite workbenchSite = getWorkbenchSite();
					// No site in any window means the action cannot be created, and the result
					// stays false.
					if (workbenchSite != null) {
						ExternalizeStringsAction action = new ExternalizeStringsAction(workbenchSite);
						action.run(new StructuredSelection(compilationUnits));
						result[0] = true;
					}
				}
			});
		}
		return result[0];
	}
	
	/**
	 * The delegate may apply if there are 1 or more files
	 * that require external string tags.
	 */
	public boolean mayBeApplicable(IAdvisorInfo problem) {
		Object problemObject = problem.getProblemObject();
		// A non-List problem object, or an empty list, makes the delegate not applicable.
		if (problemObject instanceof List && ((List) problemObject).size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Retrieve a work bench site.
	 */
	private IWorkbenchSite getWorkbenchSite() {
		// The active window is tried first, then every window in turn until one yields a site.
		IWorkbenchSite workbenchSite = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			workbenchSite = getWorkbenchSite(activeWorkbenchWindow);
		}
		IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
		for (int i = 0;  workbenchSite == null && i < workbenchWindows.length;  ++i) {
			workbenchSite = getWorkbenchSite(workbenchWindows[i]);
		}
		return workbenchSite;
	}
	
	/**
	 * @param workbenchWindow
	 * @return Return the workbench site for the specified window, otherwise null.
	 */
	private IWorkbenchSite getWorkbenchSite(IWorkbenchWindow workbenchWindow) {
		// Same search at page level: the active page first, then each page.
		IWorkbenchSite workbenchSite = null;
		IWorkbenchPage activePage = workbenchWindow.getActivePage();
		if (activePage != null) {
			workbenchSite = getWorkbenchSite(activePage);
		}
		IWorkbenchPage[] workbenchPages = workbenchWindow.getPages();
		for (int i = 0;  workbenchSite == null && i < workbenchPages.length;  ++i) {
			workbenchSite = getWorkbenchSite(workbenchPages[i]);
		}
		return workbenchSite;
	}
	
	/**
	 * @param workbenchPage
	 * @return Return the site of the active part, active editor, or first view in the specified page.
	 */
	private IWorkbenchSite getWorkbenchSite(IWorkbenchPage workbenchPage) {
		IWorkbenchPart part = workbenchPage.getActivePart(); // active part...
		if (part != null) {
			return part.getSite();
		}
		part = workbenchPage.getActiveEditor(); // active editor...
		if (part != null) {
			return part.getSite();
		}
		IViewPart[] views = workbenchPage.getViews();
		if (views.length > 0) { // ...else use the first view
			return views[0].getViewSite();
		}
		return null;
	}
}
