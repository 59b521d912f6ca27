/*
 * Fixes a non-externalized-strings problem whose problem object is a list of files. It keeps the
 * files that JavaCore maps to compilation units and runs the JDT Externalize Strings action on all
 * of them as one selection. The action needs a workbench site, which is searched in the active
 * window first and then every window; within a window, the active page and then every page; within
 * a page, the active part, the active editor, then the first view. run returns true only when at
 * least one compilation unit exists and a site is found.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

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

public class ExternalizeStringsProblemResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	public boolean run(IAdvisorInfo problem, IProgressMonitor monitor) {
		// The cast expects a List of IFile; mayBeApplicable only checks for a non-empty List, and
		// files that are not compilation units are dropped.
		List filesWithNonexternalizedStrings = (List) problem.getProblemObject();
		
		final List compilationUnits = new ArrayList();
		for(Iterator iter = filesWithNonexternalizedStrings.iterator(); iter.hasNext();) {
			IFile file  = (IFile) iter.next();
			IJavaElement javaElement = JavaCore.create(file);
			if (javaElement instanceof ICompilationUnit) {
				compilationUnits.add(javaElement);
			}
		}
		// Written inside syncExec, which blocks until the UI runnable finishes, so the returned
		// value is final.
		final boolean[] result = new boolean[1];
		if(compilationUnits.size() > 0) {
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					IWorkbenchSite site = getWorkbenchSite();
					if(site != null) {
						ExternalizeStringsAction action = new ExternalizeStringsAction(site);
						action.run(new StructuredSelection(compilationUnits));
						result[0] = true;
					}
				}
			});
		}
		return result[0];
	}

	public boolean mayBeApplicable(IAdvisorInfo problem) {
		Object problemObject = problem.getProblemObject();
		if(problemObject instanceof List) {
			if(((List)problemObject).size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	private IWorkbenchSite getWorkbenchSite() {
		IWorkbenchSite site = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Try to retrieve a workbench site, giving preference to the active window,
		// then all other windows.
		IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
		if (win != null) {
			site = getWorkbenchSite(win);
	    }
		IWorkbenchWindow[] wins = workbench.getWorkbenchWindows();
		// The loop stops at the first window that yields a site; the active window is in this
		// array too, so it is searched again when it gave none.
		for (int i = 0; site == null && i < wins.length; i++) {
			site = getWorkbenchSite(wins[i]);
	    }
		return site;
	}
	
	private IWorkbenchSite getWorkbenchSite(IWorkbenchWindow win) {
		IWorkbenchSite site = null;
		IWorkbenchPage page = win.getActivePage();
		if (page != null) {
			site = getWorkbenchSite(page);
	    }
		IWorkbenchPage[] pages = win.getPages();
		for (int i = 0; site == null && i < pages.length; i++) {
			site = getWorkbenchSite(pages[i]);
	    }
		return site;
	}
	
	/**
	 * The active part comes before the active editor; views[0] is simply the first view the page
	 * returns.
	 */
	private IWorkbenchSite getWorkbenchSite(IWorkbenchPage page) {
		IWorkbenchPart part = page.getActivePart();
		if (part != null) {
			return part.getSite();
	    }
		part = page.getActiveEditor();
		if (part != null) {
			return part.getSite();
	    }
		IViewPart[] views = page.getViews();
		if (views.length > 0) {
			return views[0].getViewSite();
	    }
		return null;
	}
}
