/*
 * Holds an input object, label, tooltip, image and part factory as an Eclipse search query, and
 * each call to getSearchResult wraps it in a new PartSearchResult. Construction captures the
 * current thread's display, which must exist. The first run only records that it happened. Each
 * later run posts a task to that display. The task walks the active page of every workbench
 * window, finds search views whose active page is a PartSearchPageHost showing this exact query,
 * and refreshes those pages.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Search query whose results are shown by a part created from an {@link IPartFactory}.
 * The first run does nothing; later runs refresh the result pages showing this query.
 */
public class PartSearchQuery implements ISearchQuery {

    private Object input;
    private String name;
    private String tooltip;
    private ImageDescriptor image;
    private IPartFactory factory;
    /**
     * Display.getCurrent returns null off a UI thread, so the assert requires construction on one;
     * run later posts its refresh to this display.
     */
    private Display display;
    /**
     * The first run only sets this flag and returns OK; every later run triggers the refresh.
     */
    private boolean hasRun = false;

    public PartSearchQuery(Object input, String name, String tooltip, ImageDescriptor image, IPartFactory factory) {
        this.display = Display.getCurrent();
        Assert.isNotNull(this.display);
        this.input = input;
        this.name = name;
        this.image = image;
        this.factory = factory;
        this.tooltip = tooltip;
    }
    
    public Object getInput() {
        return input;
    }
    
    public ImageDescriptor getImage() {
        return image;
    }

    public IPartFactory getFactory() {
        return factory;
    }

    /**
     * Reruns are allowed, and a rerun is the path that refreshes the result pages.
     */
    public boolean canRerun() {
        return true;
    }

    /**
     * Tells the search framework not to run this query in a background job.
     */
    public boolean canRunInBackground() {
        return false;
    }

    public String getLabel() {
        return name;
    }

    public ISearchResult getSearchResult() {
        // Each call creates a new result object, all bound to this query.
        return new PartSearchResult(this);
    }

    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
        if (!hasRun) {
            hasRun = true;
            return Status.OK_STATUS;
        }
        
        // asyncExec returns at once; the refresh happens later on the UI thread, which widget
        // access needs.
        display.asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
                        .getWorkbenchWindows();
                for (int i = 0; i < windows.length; i++) {
                    IWorkbenchWindow workbenchWindow = windows[i];
                    IWorkbenchPage page = workbenchWindow.getActivePage();
                    IViewReference[] references = page.getViewReferences();
                    for (int j = 0; j < references.length; j++) {
                        IViewReference viewReference = references[j];
                        // getView(false) does not restore views, so views that were never
                        // instantiated are skipped.
                        IViewPart part = viewReference.getView(false);
                        if (part instanceof ISearchResultViewPart) {
                            ISearchResultViewPart srvp = (ISearchResultViewPart) part;
                            ISearchResultPage resultPage = srvp.getActivePage();
                            if (resultPage instanceof PartSearchPageHost) {
                                PartSearchPageHost pageHost = (PartSearchPageHost)resultPage;
                                // Compares by identity: only pages showing this instance are
                                // refreshed, not pages showing other queries with the same data.
                                if (pageHost.getSearchResult().getQuery() == PartSearchQuery.this) {
                                    pageHost.refresh();
                                }
                            }
                        }
                    }
                }
            }});
        // OK is returned before the posted refresh has run.
        return Status.OK_STATUS;
    }

    /**
     * Returns a tooltip for this query.
     * 
     * @return a tooltip for this query
     */
    public String getTooltip() {
        return tooltip;
    }

}
