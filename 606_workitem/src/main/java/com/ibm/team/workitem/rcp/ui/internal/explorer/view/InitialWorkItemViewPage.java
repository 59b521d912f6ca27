/*
 * Builds the first page of the work item view. It is a scrollable panel that starts with a message
 * link which opens the artifact navigator. If the user has query favorites, up to ten favorite
 * links follow. Otherwise each connected project area gets two predefined-query links, and a
 * registry listener keeps those link pairs in step as project areas connect and disconnect.
 * Clicking a predefined link checks the repository first. A background job then resolves the query
 * descriptor by identifier, and the UI phase shows its results. fNamedQueryLinks is the shared
 * state that ties each predefined link to its project area.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.foundation.rcp.core.internal.favorites.Favorite;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.util.HyperlinkUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.part.Page;

public class InitialWorkItemViewPage extends Page {
    /**
     * Widget-data key under which each predefined-query link stores its PredefinedQuery;
     * getNamedQuery reads it back, so both sides must use this same key.
     */
    private static final String KEY_NAME= "_namedQuery"; //$NON-NLS-1$
    /**
     * Upper bound on how many query favorites getQueryFavorites returns.
     */
    private static final int MAX_FAVORITES= 10;
    private ScrolledComposite fScrollArea;
    private Composite fViewerArea;
    /**
     * Holds only the predefined-query links, never the message label or favorite links.
     * getKnownProjectAreas and getAffectedLinks derive project-area state from it, so every entry
     * must carry a PredefinedQuery under KEY_NAME.
     */
    private List<Link> fNamedQueryLinks= new ArrayList<Link>();

    /**
     * Pairs a project area with a predefined query identifier and display label; the matching
     * descriptor is looked up on demand and cached in fQueryDescriptor.
     */
    private static class PredefinedQuery {
        private final IProjectAreaHandle fProjectAreaHandle;
        private final String fQueryIdentifier;
        private final String fLabel;
        private IQueryDescriptorHandle fQueryDescriptor;

        public PredefinedQuery(IProjectAreaHandle projectArea, String label, String identifier) {
            fProjectAreaHandle= projectArea;
            fLabel= label;
            fQueryIdentifier= identifier;
        }

        /**
         * Uses the link-format message with the label and the project-area name when the registry
         * knows the name, and falls back to the bare label when it returns null.
         */
        public String getName() {
            String projectAreaName= ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectAreaHandle);
            if (projectAreaName != null) {
                return NLS.bind(Messages.InitialWorkItemViewPage_QUERY_LINK_FORMAT, fLabel, new Object[] { projectAreaName });
            }
            return fLabel;
        }

        public IProjectAreaHandle getProjectArea() {
            return fProjectAreaHandle;
        }

        /**
         * Looks up descriptors with this identifier in the project area's repository and keeps the
         * first match. If nothing matches, the field stays null, so the next call queries the
         * repository again.
         */
        public IQueryDescriptorHandle fetchQueryDescriptor(IProgressMonitor monitor) throws TeamRepositoryException {
            if (fQueryDescriptor == null) {
                // The project-area handle's origin is cast to the repository that owns it, so the
                // handle must come from a connected repository.
                ITeamRepository repository= (ITeamRepository)fProjectAreaHandle.getOrigin();
                IAuditableClient auditableClient= (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
                QueryIterator<IQueryDescriptorHandle> iterator= WorkItemQueries.queryDescriptorById(auditableClient, fProjectAreaHandle, fQueryIdentifier);
                try {
                    if (iterator.hasNext(monitor)) {
                        fQueryDescriptor= iterator.next(monitor);
                    }
                } finally {
                    // Closing in finally releases the iterator even when hasNext or next throws.
                    iterator.close();
                }
            }
            return fQueryDescriptor;
        }
    }

    /**
     * Reconciles the links with the registry on the UI thread. For example, with links for areas
     * {A, B} and connected areas {B, C}, C gets two new links and A's two links are disposed,
     * while B is left alone.
     */
    private IConnectedProjectAreaRegistryListener fProjectAreaChangeListener= new IConnectedProjectAreaRegistryListener() {
        public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent event) {
            WorkItemRCPUIPlugin.runInUI(Messages.InitialWorkItemViewPage_UPDATE_LINKS_JOB_NAME, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    // The registry event can arrive after the page's widgets are gone; touching a
                    // disposed composite would fail, so the update is skipped then.
                    if (!fViewerArea.isDisposed()) {
                        ItemHandleAwareHashSet knownLinks= getKnownProjectAreas();
                        ItemHandleAwareHashSet currentProjectAreas= new ItemHandleAwareHashSet(ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, false));
                        Iterator<IProjectAreaHandle> i= currentProjectAreas.iterator();
                        while (i.hasNext()) {
                            IProjectAreaHandle projectArea= i.next();
                            if (!knownLinks.contains(projectArea)) {
                                // add new links
                                addLinks(projectArea);
                            }
                        }
                        i= knownLinks.iterator();
                        while (i.hasNext()) {
                            // remove links no longer applicable
                            IProjectAreaHandle projectArea= i.next();
                            if (!currentProjectAreas.contains(projectArea)) {
                                removeLinks(getAffectedLinks(projectArea));
                            }
                        }
                        // Re-layout and reset the minimum size so the scroll bars match the new
                        // number of links.
                        fViewerArea.layout();
                        fScrollArea.setMinSize(fViewerArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                    }
                }
            }, new NullProgressMonitor());
        }
    };

    /** opens a query result */
    private SelectionAdapter fExecuteHandler= new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            Link link= (Link)e.widget;
            // Only predefined-query links get this handler, so the link data is always a
            // PredefinedQuery here.
            showQueryResults(getNamedQuery(link));
        }
    };

    private SelectionAdapter fOpenTANHandler= new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            // Any anchor clicked in the message label opens the artifact navigator with an empty
            // selection.
            WorkItemRCPUIPlugin.openArtifactNavigator(getSite().getWorkbenchWindow(), StructuredSelection.EMPTY);
        }
    };

    @Override
    public void createControl(Composite parent) {
        fScrollArea= new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        fViewerArea= new Composite(fScrollArea, SWT.NONE);
        fScrollArea.setContent(fViewerArea);
        // Expanding both ways lets the content fill the viewport; the minimum size set at the end
        // of this method decides when scroll bars appear.
        fScrollArea.setExpandHorizontal(true);
        fScrollArea.setExpandVertical(true);
        GridLayout layout= new GridLayout();
        layout.marginHeight= 5;
        layout.marginWidth= 5;
        fViewerArea.setLayout(layout);
        fViewerArea.setBackground(fViewerArea.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        // A Link rather than a Label, so anchors in the message text fire fOpenTANHandler.
        Link label= new Link(fViewerArea, SWT.NONE);
        label.setText(Messages.InitialWorkItemViewPage_EMPTY_WORKITEMVIEW_MESSAGE);
        label.setBackground(fViewerArea.getBackground());
        label.addSelectionListener(fOpenTANHandler);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

        List<Favorite> queryFavorites= getQueryFavorites();
        if (queryFavorites.isEmpty()) {
            List<IProjectAreaHandle> projectAreas= ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, false);
            for (IProjectAreaHandle projectArea : projectAreas) {
                addLinks(projectArea);
            }
            // The listener is registered only when the page shows predefined links, so a
            // favorites-based page never reacts to project-area changes.
            ConnectedProjectAreaRegistry.getDefault().addListener(fProjectAreaChangeListener);
        } else {
            for (Favorite favorite : queryFavorites) {
                // Favorite links are not added to fNamedQueryLinks and get no fExecuteHandler; the
                // decorated hyperlink is given the favorite's item as its element.
                Link link= createLink(fViewerArea);
                link.setText(createLinkLabel(favorite.getText()));
                HyperlinkUtils.DecoratedHyperlink hyperlink= HyperlinkUtils.createDecoratedHyperlink(link);
                hyperlink.getControlLabelProvider().setElement(favorite.getItem());
            }
        }

        // compute the minimum size
        fScrollArea.setMinSize(fViewerArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Appends two links, "open assigned to me" and "recently created", after any existing links
     * and records both in fNamedQueryLinks. The listener relies on exactly this per-area pairing
     * when it later removes an area's links.
     */
    private void addLinks(IProjectAreaHandle projectArea) {
        // 1. add query open assigned to me
        PredefinedQuery openAssignedToMe= new PredefinedQuery(projectArea, Messages.InitialWorkItemViewPage_OPEN_ASSIGNED_TO_ME, "com.ibm.team.workitem.queries.predefined.myOpen"); //$NON-NLS-1$
        Link openAssignedToMeLink= createLink(fViewerArea);
        openAssignedToMeLink.setText(createLinkLabel(openAssignedToMe.getName()));
        openAssignedToMeLink.setData(KEY_NAME, openAssignedToMe);
        openAssignedToMeLink.addSelectionListener(fExecuteHandler);
        fNamedQueryLinks.add(openAssignedToMeLink);

        // 2. add query recently created
        PredefinedQuery recentlyCreated= new PredefinedQuery(projectArea, Messages.InitialWorkItemViewPage_RECENTLY_CREATED, "com.ibm.team.workitem.queries.predefined.recentlyCreated"); //$NON-NLS-1$
        Link recentlyCreatedLink= createLink(fViewerArea);
        recentlyCreatedLink.setText(createLinkLabel(recentlyCreated.getName()));
        recentlyCreatedLink.setData(KEY_NAME, recentlyCreated);
        recentlyCreatedLink.addSelectionListener(fExecuteHandler);
        fNamedQueryLinks.add(recentlyCreatedLink);
    }

    private void removeLinks(List<Link> toRemove) {
        for (Link link : toRemove) {
            // Drop the link from the list before disposing it, so no disposed widget stays in
            // fNamedQueryLinks for later lookups.
            fNamedQueryLinks.remove(link);
            link.dispose();
        }
    }

    private Link createLink(Composite parent) {
        Link link= new Link(parent, SWT.NONE);
        link.setBackground(parent.getBackground());
        return link;
    }

    private PredefinedQuery getNamedQuery(Link link) {
        return (PredefinedQuery)link.getData(KEY_NAME);
    }

    private List<Link> getAffectedLinks(IProjectAreaHandle handle) {
        // Capacity 2 matches the pair of links addLinks creates per area; links are matched by
        // item id rather than by handle identity.
        List<Link> affectedLinks= new ArrayList<Link>(2);
        for (Link link : fNamedQueryLinks) {
            PredefinedQuery query= getNamedQuery(link);
            if (handle.sameItemId(query.getProjectArea())) {
                affectedLinks.add(link);
            }
        }
        return affectedLinks;
    }

    private ItemHandleAwareHashSet getKnownProjectAreas() {
        ItemHandleAwareHashSet result= new ItemHandleAwareHashSet();
        for (Link link : fNamedQueryLinks) {
            PredefinedQuery query= getNamedQuery(link);
            // Each area is added once per link, so twice for each area with a link pair.
            result.add(query.getProjectArea());
        }
        return result;
    }

    /**
     * Returns a label suitable as a hyperlink text. The given label gets surrounded with
     * {@code &lt;a&gt;}...{@code &lt;/a&gt;} anchors.
     */
    private String createLinkLabel(String linkText) {
        // For example, "Recently Created" becomes "<a>Recently Created</a>", which makes the whole
        // text one clickable anchor.
        return String.format("<a>%s</a>", linkText); //$NON-NLS-1$
    }

    /** Returns the first n query favorites. */
    List<Favorite> getQueryFavorites() {
        int count= 0;
        List<Favorite> queryFavorites= new ArrayList<Favorite>();
        Iterator<FavoritesNode> it= FavoritesManager.getInstance().getFavoritesIterator();
        // Walks favorites in the manager's order, keeping only Favorite nodes whose item is a
        // query descriptor handle; count grows only on a match, so up to ten matches are returned,
        // and fewer if the favorites run out.
        while (it.hasNext() && count < MAX_FAVORITES) {
            FavoritesNode node= it.next();
            if (node instanceof Favorite) {
                Favorite favorite= (Favorite)node;
                IItemHandle itemHandle= favorite.getItem();
                if (itemHandle instanceof IQueryDescriptorHandle) {
                    queryFavorites.add(favorite);
                    count++;
                }
            }
        }
        return queryFavorites;
    }

    private void showQueryResults(final PredefinedQuery query) {
        // do nothing unless the query's repository validates
        ITeamRepository repository= (ITeamRepository)query.getProjectArea().getOrigin();
        // When the repository does not validate, the click does nothing and no job is scheduled.
        IStatus status= FoundationUIUtils.validateRepository(repository, false, null);
        if (!status.isOK()) {
            return;
        }
        // now process the request
        UIUpdaterJob job= new UIUpdaterJob(query.getName()) {
            // Carries the descriptor from the background phase to the UI phase of the job.
            IQueryDescriptorHandle fHandle;

            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
                    fHandle= query.fetchQueryDescriptor(monitor);
                    return super.runInBackground(monitor);
                } catch (TeamRepositoryException e) {
                    String error= NLS.bind(Messages.InitialWorkItemViewPage_COULD_NOT_RESOLVE_QUERY, query.getName(), new Object[0]);
                    // The resolution failure is logged and returned as an error status, so the
                    // showing step is skipped.
                    IStatus status= new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", error, e); //$NON-NLS-1$
                    WorkItemRCPUIPlugin.getDefault().log(status);
                    return status;
                }
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                // A null handle means no descriptor matched the identifier, so no results view is
                // opened.
                if (fHandle != null) {
                    QueriesUI.showQueryResults(getSite().getWorkbenchWindow(), fHandle);
                }
                return super.runInUI(monitor);
            }
        };
        job.schedule();
    }

    @Override
    public Control getControl() {
        // Null until createControl has run.
        return fScrollArea;
    }

    @Override
    public void setFocus() {
        fScrollArea.setFocus();
    }

    @Override
    public void dispose() {
        // Removal is done in both branches of createControl, even though only the no-favorites
        // branch added the listener.
        ConnectedProjectAreaRegistry.getDefault().removeListener(fProjectAreaChangeListener);
        fNamedQueryLinks.clear();
        super.dispose();
    }
}
