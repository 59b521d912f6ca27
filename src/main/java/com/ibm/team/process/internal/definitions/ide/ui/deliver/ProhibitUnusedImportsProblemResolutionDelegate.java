/*
 * Resolves the unused-imports problem by running JDT's Organize Imports on the files in the
 * problem object. run turns each IFile into a Java element and keeps only compilation units. If
 * any remain, it runs OrganizeImportsAction on them inside Display.syncExec, because the action is
 * built from a workbench site. The site search tries the active window and then every window.
 * Within a window it tries the active page and then every page, and within a page the active part,
 * the active editor and then the first view. run returns true only when a site was found and the
 * action ran.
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
        final List filesWithUnusedImports = (List)problem.getProblemObject();
        // compute list of compilation units
        final List compilationUnits = new ArrayList();
        // An element that is null or is not a compilation unit fails the instanceof test and is
        // skipped.
        for (Iterator it = filesWithUnusedImports.iterator(); it.hasNext(); ) {
            IFile file = (IFile)it.next();
            IJavaElement je = JavaCore.create(file);
            if (je instanceof ICompilationUnit) {
                compilationUnits.add(je);
            }
        }
        
        // A one-element array lets the anonymous Runnable pass its outcome back. It stays false
        // when there are no compilation units or no site is found.
        final boolean[] result = new boolean[1];
        if (compilationUnits.size() > 0) {
            // syncExec blocks until the runnable has finished on the UI thread, so result[0] is
            // settled before it is returned.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    IWorkbenchSite site = getWorkbenchSite();
                    if (site != null) {
                        OrganizeImportsAction action = new OrganizeImportsAction(site);
                        // All compilation units are organized in one call.
                        action.runOnMultiple((ICompilationUnit[])compilationUnits.toArray(new ICompilationUnit[compilationUnits.size()]));
                        result[0] = true;
                    }
                }
            });
        }
        return result[0];
    }

    /**
     * Returns true for any non-empty List without checking its element types, so run may still
     * return false afterwards.
     */
    public boolean mayBeApplicable(IAdvisorInfo problem) {
        Object o = problem.getProblemObject();
        if (o instanceof List && ((List)o).size() > 0) {
            return true;	
        }	
        return false;
    }
    
    private IWorkbenchSite getWorkbenchSite() {
        IWorkbenchSite site = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // The active window is tried first. The loop below visits it again only if no site has
        // been found yet.
        if (window != null) {
            site = getWorkbenchSite(window);
        }
        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        for (int i = 0; site == null && i < windows.length; i++) {
                site = getWorkbenchSite(windows[i]);
        }
        return site;
    }
    
    private IWorkbenchSite getWorkbenchSite(IWorkbenchWindow window) {
        IWorkbenchSite site = null;
        // The active page is preferred. The loop falls back to each page in turn while no site has
        // been found.
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
            site = getWorkbenchSite(page);
        }
        IWorkbenchPage[] pages = window.getPages();
        for (int i = 0; site == null && i < pages.length; i++) {
                site = getWorkbenchSite(pages[i]);
        }
        return site;
    }
    
    private IWorkbenchSite getWorkbenchSite(IWorkbenchPage page) {
        // Order of preference: active part, then active editor, then the first view. The result is
        // null when the page has none of these.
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
