package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.widgets.InformationBar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;

/**
 * Pending changes view, used to show all of the changes in your workspace.
 */
public class LocalWorkspaceChangesView extends ViewPart {

    public static final String ID = "com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"; //$NON-NLS-1$
    public static final String VIEW_CONTEXT_ID = "com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView.context"; //$NON-NLS-1$

    public static final String VIEW_NAME = Messages.LocalWorkspaceChangesView_PENDING_CHANGES_VIEW_NAME;

    private Composite pages; //Pages of Changes View
    private StackLayout stackLayout; //Each page is composited within this layout. Only one page should be on top at a given time
    private SetupPendingViewPage setupPage;
    private ZoomChangesViewPage zoomChangesPage; //Page for zoomed view of changes
    private FullChangesViewPage fullChangesPage; //Page for full view of changes

    private boolean activePageCheckScheduled = false;
    private InformationBar informationBar;
    private InformationBar.IInformationBarListener informationBarListener;
    /**
     * Listeners are compared by identity, and adding the same instance twice keeps only one entry.
     */
    private ListenerList bookmarkListeners = new ListenerList(ListenerList.IDENTITY);
    private String currentMessage;
    private int currentMessageType;

    private Actions actions; //Actions displayed in the Changes View
    private boolean flatMode = false; //If true, show Zoom Changes page, otherwise show Full Changes page
    private IStructuredSelection activeSelection = null; //Last selection in the active pending changes view

    private TextActionHandler textActionHandler;
    private IHandler handler;
    private List<IHandlerActivation> handlerActivations = new ArrayList<IHandlerActivation>();

    /**
     * Represents a change to the page used to present data in the view
     * By listening for changes to this bookmark, a client can know when
     * to update toolbar buttons based on the presented view.
     *
     */
    public class BookmarkEvent {
        /**
         * Represents whether the user is zoomed into a delta or not, used
         * to set the active page.
         */
        public ZoomBookmark newBookmark;

        public BookmarkEvent(ZoomBookmark newBookmark) {
            this.newBookmark = newBookmark;
        }
    }

    /**
     * Interface for a listener to BookmarkEvents
     * @see BookmarkEvent
     *
     */
    public interface IBookmarkListener {
        /**
         * Called whenever the bookmark changes
         * @see BookmarkEvent
         * @param event
         */
        void changed(BookmarkEvent event);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
     */
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    /**
     * Schedule a job in a way displays its progress
     * @param job
     */
    protected void scheduleWithProgress(Job job){
        // A user job shows its progress to the user. Scheduling through the site's progress
        // service with no delay shows the view as busy while the job runs.
        job.setUser(true);
        IWorkbenchSiteProgressService ps = (IWorkbenchSiteProgressService)getSite().getAdapter(IWorkbenchSiteProgressService.class);
        ps.schedule(job, 0, true);
    }

    /**
     * Tell the progress service that the content of this view has changed in a way that would interest the user.
     */
    protected void markHasInterestingChanges(){
        // Lets the workbench mark the view to draw the user's attention to changed content.
        IWorkbenchSiteProgressService ps = (IWorkbenchSiteProgressService)getSite().getAdapter(IWorkbenchSiteProgressService.class);
        ps.warnOfContentChange();
    }

    @Override
    public void createPartControl(Composite parent) {
        actions = new Actions();

        /* Set parent grid layout so that the information bar occupies no screen real estate when there is no message */
        GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).applyTo(parent);
        stackLayout = new StackLayout();
        // The information bar is created before the pages composite, so it sits above them in the
        // grid.
        informationBar = new InformationBar(parent, SWT.BORDER);
        informationBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        /* Apply a message that was set before the control was created */
        if (currentMessage != null) {
            informationBar.setMessage(currentMessage, currentMessageType);
        }
        if (informationBarListener != null) {
            informationBar.addLinkListener(informationBarListener);
        }
        pages = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(pages);
        pages.setLayout(stackLayout);

        setupPage = new SetupPendingViewPage(pages, this); /* separate compositor for setup page */
        fullChangesPage = new FullChangesViewPage(pages, this);  /* separate compositor for full view */
        zoomChangesPage = new ZoomChangesViewPage(pages, this); /* separate compositor for zoomed view */

        // Needs the full changes page's label provider and decorator, so the pages must exist
        // first.
        actions.init(parent.getShell(), this, fullChangesPage.getLabelProvider(), fullChangesPage.getLabelDecorator());

        textActionHandler = new TextActionHandler(getViewSite().getActionBars());
        textActionHandler.setCopyAction(actions.copyAction);
        fullChangesPage.init();
        zoomChangesPage.init();
        // The handler comes from the actions, so it can only be created after actions.init.
        handler = actions.createHandler(this);
        activateHandlers();
        // Runs only after both changes pages are initialised, because choosing the page queries
        // their content.
        updateActivePage();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(pages, "com.ibm.team.filesystem.ide.ui.view_pendingchanges"); //$NON-NLS-1$
        activateContext();
    }

    public void activateHandlers() {
        IHandlerService handlerService = (IHandlerService) getViewSite().getService(IHandlerService.class);
        // The first call creates one activation per command ID and keeps them. Later calls
        // re-activate those same activations, so a deactivate/activate cycle reuses them rather
        // than growing the list.
        if (this.handlerActivations.isEmpty()) {
            for (String commandId : Actions.COMMAND_IDS) {
                handlerActivations.add(handlerService.activateHandler(commandId, handler));
            }
        } else {
            for (IHandlerActivation handlerActivation : this.handlerActivations) {
                handlerService.activateHandler(handlerActivation);
            }
        }
    }

    /**
     * The activations stay in the list so that activateHandlers can restore them later.
     */
    public void deactivateHandlers() {
        IHandlerService handlerService = (IHandlerService) getViewSite().getService(IHandlerService.class);
        for (IHandlerActivation handlerActivation : this.handlerActivations) {
            handlerService.deactivateHandler(handlerActivation);
        }
    }

    /**
     * @return active bookmark on currently presented Pending data view
     */
    public ZoomBookmark getBookmark() {
        // Outside flat mode the bookmark is always FULL, whatever the zoom page holds.
        if (!flatMode) {
            return ZoomBookmark.FULL;
        }
        return zoomChangesPage.getBookmark();
    }

    /**
     * Add a bookmark alteration listener
     * @see BookmarkEvent
     * @see IBookmarkListener
     * @param listener
     */
    public void addBookmarkListener(IBookmarkListener listener){
        bookmarkListeners.add(listener);
    }

    /**
     * Remove a bookmark alteration listener
     * @see BookmarkEvent
     * @see IBookmarkListener
     * @param listener
     */
    public void removeBookmarkListener(IBookmarkListener listener) {
        bookmarkListeners.remove(listener);
    }

    /**
     *  Send a new bookmark event to all listening clients
     * @param newBookmark
     */
    private void sendBookmarkEvent(ZoomBookmark newBookmark){
        // Iterates over a snapshot, so a listener may add or remove listeners while being
        // notified.
        Object[] listeners = bookmarkListeners.getListeners();
        BookmarkEvent event = new BookmarkEvent(newBookmark);
        for (Object listener : listeners) {
            ((IBookmarkListener)listener).changed(event);
        }
    }

    public FullChangesViewPage getFullChangesViewPage() {
        return fullChangesPage;
    }

    public ZoomChangesViewPage getZoomChangesViewPage(){
        return zoomChangesPage;
    }

    public ChangesViewPage getActiveChangesViewPage() {
        return isFlatMode() ? zoomChangesPage : fullChangesPage;
    }

    public TreeViewer getActiveViewer() {
        return isFlatMode() ? zoomChangesPage.getViewer() : fullChangesPage.getViewer();
    }

    @Override
    public void dispose() {
        super.dispose();

        actions.dispose();
        if (textActionHandler != null) textActionHandler.dispose(); textActionHandler = null;
        if (handler != null) handler.dispose(); handler = null;
        if (setupPage != null) setupPage.dispose(); setupPage = null;
    }

    @Override
    public void setFocus() {
        getActiveChangesViewPage().setFocus();
    }

    /**
     * Check the active page is correct
     */
    public void checkActivePage(){
        // Safe to call from any thread; the page update itself is dispatched to the display
        // thread.
        synchronized (this) {
            // Coalesces repeated requests so at most one update is queued on the display thread at
            // a time. The flag is guarded by the view's monitor because callers may run on threads
            // other than the UI thread.
            if (activePageCheckScheduled) return;
            activePageCheckScheduled = true;
        }
        pages.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                synchronized (LocalWorkspaceChangesView.this) {
                    // The flag is cleared before updating, so a request arriving during the update
                    // queues a fresh run instead of being dropped.
                    activePageCheckScheduled = false;
                }
                /* The [single] view page may have been disposed in the time between request and execution dispatch */
                if (pages == null || pages.isDisposed()) return;
                updateActivePage();
            }
        });
    }

    public boolean isFlatMode() {
        return flatMode;
    }

    /**
     * Takes effect on the display at once. It relies on createPartControl having run, because
     * updateActivePage uses the pages.
     */
    public void setFlatMode(boolean flatMode) {
        this.flatMode = flatMode;
        updateActivePage();
    }

    public IStructuredSelection getActiveSelection() {
        return activeSelection;
    }

    public void setActiveSelection(IStructuredSelection activeSelection) {
        this.activeSelection = activeSelection;
    }

    /**
     * Make the page matching the current bookmark visible within the changes view part stack layout
     */
    private void updateActivePage() {
        // The setup page stands in whenever the page chosen by the bookmark has nothing to show.
        ZoomBookmark bookmark = getBookmark();
        Composite newActivePage;
        if (bookmark == ZoomBookmark.FULL) {
            newActivePage = fullChangesPage.showChangesPage() ? fullChangesPage : setupPage;
        } else {
            newActivePage = zoomChangesPage.hasContent() ? zoomChangesPage : setupPage;
        }
        // The setup page is told the bookmark on every call, even if the top page does not change.
        setupPage.updateBookmark(bookmark);
        // Switching work runs only when the top page actually changes; a repeat call with the same
        // page does only the bookmark update and event.
        if (newActivePage != stackLayout.topControl) {
            if (newActivePage instanceof ChangesViewPage) {
                OutOfSyncInformationBarUtil.updateBar(this);
                if (newActivePage == fullChangesPage) {
                    /* Update the selection that was lost when the window was hidden by the setup page */
                    fullChangesPage.setSelection(activeSelection);
                }
            }
            // A StackLayout shows its new top control only after the parent is laid out again.
            stackLayout.topControl = newActivePage;
            pages.layout();
        }
        // Listeners are notified on every call, including when the visible page did not change.
        sendBookmarkEvent(bookmark);
    }

    @Override
    protected void setContentDescription(String description){
        super.setContentDescription(description);
    }

    @Override
    protected void setTitleImage(Image titleImage){
        super.setTitleImage(titleImage);
    }

    /**
     * Request that the view for change tracking is shown within the active workbench window.
     */
    public static void requestShowPendingView(){
        // Does nothing unless the user preference asks for the view to be shown when changes
        // occur.
        if (!UiPlugin.getDefault().getPreferenceStore().getBoolean("com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes")) return; //$NON-NLS-1$
        // Showing a view must happen on the UI thread, so the request is queued as a UIJob.
        new UIJob(Messages.LocalWorkspaceChangesView_42) {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage();
                if (page != null) {
                    try {
                        // VIEW_VISIBLE brings the view forward without activating it or taking
                        // focus. A failure to create the view is ignored, and the job still
                        // reports OK.
                        page.showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
                    } catch (PartInitException e) {// ignore
                    }
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Only one link listener is held. Any previous listener is detached before the new one, if
     * any, is attached. The message is stored so it can be applied if the bar is created later.
     */
    public void setInformationMessage(String message, int type, InformationBar.IInformationBarListener linkListener) {
        if (informationBarListener != null) {
            if (informationBar != null) {
                informationBar.removeLinkListener(informationBarListener);
            }
            informationBarListener = null;
        }
        if (linkListener != null) {
            informationBarListener = linkListener;
            if (informationBar != null) {
                informationBar.addLinkListener(linkListener);
            }
        }
        currentMessage = message;
        currentMessageType = type;
        if (informationBar != null) {
            informationBar.setMessage(message, type);
        }
    }

    /**
     * Detaches the link listener and resets the stored message, so a later createPartControl shows
     * no message.
     */
    public void clearInformationMessage() {
        if (informationBarListener != null) {
            if (informationBar != null) {
                informationBar.removeLinkListener(informationBarListener);
            }
            informationBarListener = null;
        }
        currentMessage = null;
        currentMessageType = 0;
        if (informationBar != null) {
            informationBar.setMessage(null, 0);
        }
    }

    public Actions getActions() {
    	return this.actions;
    }

    public TextActionHandler getTextActionHandler() {
    	return this.textActionHandler;
    }

    private void activateContext() {
        IContextService contextService = (IContextService) getSite().getService(IContextService.class);
        contextService.activateContext(VIEW_CONTEXT_ID);
    }

}
