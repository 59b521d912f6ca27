/*
 * Resolves the unused-imports problem by running the JDT Organize Imports action over the reported
 * files. run turns the problem's List of IFile into compilation units, then on the UI thread finds
 * a workbench site through the overloaded getWorkbenchSite helpers, which fall back from window to
 * page to part. mayBeApplicable checks only that the problem carries a non-empty list.
 */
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
import org.eclipse.jdt.ui.actions.OrganizeImportsAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProhibitUnusedImportsProblemResolutionDelegate implements
        IAdvisorProblemResolutionDelegate {

    public boolean run(IAdvisorInfo problem, IProgressMonitor monitor) {
        List filesWithUnusedImports = (List) problem.getProblemObject();
        final List compilationUnits = new ArrayList();
        for (Iterator i = filesWithUnusedImports.iterator(); i.hasNext();) {
            IFile file = (IFile) i.next();
            // Only files that JavaCore maps to a compilation unit are kept; others are dropped
            // without error.
            IJavaElement element = JavaCore.create(file);
            if (element instanceof ICompilationUnit) {
                compilationUnits.add(element);
            }
        }
        // A one-element array lets the anonymous Runnable report back, since it cannot assign a
        // local variable; it stays false when there are no units or no site is found.
        final boolean[] result = new boolean[1];
        if (compilationUnits.size() > 0) {
            // syncExec blocks until the UI thread has run the action, so result[0] is settled by
            // the time it is returned below.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    // Find a part to provide a site for running the Organize Imports
                    // action
                    IWorkbenchSite site = getWorkbenchSite();
                    if (site != null) {
                        OrganizeImportsAction oia = new OrganizeImportsAction(
                                site);
                        // All units are organized in one call rather than file by file.
                        oia.runOnMultiple((ICompilationUnit[]) compilationUnits
                                .toArray(new ICompilationUnit[compilationUnits
                                        .size()]));
                        result[0] = true;
                    }
                }
            });
        }
        return result[0];
    }

    /**
     * Applicability is judged only by a non-empty List; element types are checked later, when run
     * filters for compilation units.
     */
    public boolean mayBeApplicable(IAdvisorInfo problem) {
        Object data = problem.getProblemObject();
        if (data instanceof List) {
            if (((List) data).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a site of one of the parts of the active window, or of another
     * workbench window if the active one has none, <code>null</code> otherwise
     * 
     * @return an IWorkbenchSite
     */
    private IWorkbenchSite getWorkbenchSite() {
        IWorkbenchSite site = null;

        IWorkbench wb = PlatformUI.getWorkbench();
        IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
        if (window != null) {
            site = getWorkbenchSite(window);
        }

        // Every window is then tried in order until one yields a site; this loop can retry the
        // active window, which only repeats a lookup that already failed.
        IWorkbenchWindow[] windows = wb.getWorkbenchWindows();
        for (int i = 0; site == null && i < windows.length; i++) {
            site = getWorkbenchSite(windows[i]);
        }

        return site;
    }

    private IWorkbenchSite getWorkbenchSite(IWorkbenchWindow window) {
        IWorkbenchSite site = null;
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
            site = getWorkbenchSite(page);
        }

        // Same fallback one level down: the active page first, then each page of the window.
        IWorkbenchPage pages[] = window.getPages();
        for (int i = 0; site == null && i < pages.length; i++) {
            site = getWorkbenchSite(pages[i]);
        }
        return site;
    }

    /**
     * Prefers the active part, then the active editor, then the first view, returning null only
     * for a page with no views and nothing active.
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
        IViewPart[] parts = page.getViews();
        if (parts.length > 0) {
            return parts[0].getViewSite();
        }
        return null;
    }
}
