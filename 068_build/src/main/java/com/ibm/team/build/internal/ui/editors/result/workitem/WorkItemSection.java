/*
 * Shows, inside a build result editor's summary, the work items reported against the build result
 * and the unresolved work items of its build definition, plus links to create or associate a work
 * item. createContents stores the section and calls refresh, which swaps in a fresh client
 * composite with a pending label and schedules a background job. doFetchData fills the list, query
 * and process area fields off the UI thread, and handleFetchDataComplete, posted back to the
 * display, reports an error or cancel or builds the hyperlinks. Saving a reported-work-item link
 * from this build result triggers refresh again, and dispose removes that listener and cancels the
 * job.
 */
package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.client.workitem.WorkItemHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.BuildItemEditorJob;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.editors.result.summary.AbstractSummarySectionContent;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.tooltips.support.WorkItemQueryTooltipSupport;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.ImagePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class WorkItemSection extends AbstractSummarySectionContent implements IListener {

    private Section                      fSection;
    private ImageHyperlink               fReportedWorkItemsHyperlink;
    private ImageHyperlink               fOpenWorkItemsHyperlink;
    private ImageHyperlink               fAssociateHyperlink;
    private ImageHyperlink               fCreateHyperlink;

    /**
     * Process area of the build definition, set by doFetchData; when null, createWidgets leaves
     * out the create hyperlink.
     */
    private IProcessArea                 fProcessArea;

    /**
     * Written by the fetch job's thread in doFetchData and read on the UI thread by createWidgets,
     * so they stay null until the first fetch finishes.
     */
    private List<IWorkItem>              fReportedWorkItems;
    private List<IWorkItem>              fOpenWorkItems;

    /**
     * Queries that match exactly the fetched items by ID; the hyperlinks use them when a list has
     * more than one item, and the tooltips always use them.
     */
    private Query                        fReportedWorkItemsQuery;
    private Query                        fOpenWorkItemsQuery;

    private WorkItemQueryTooltipSupport  fReportedWorkItemsTooltipSupport;
    private WorkItemQueryTooltipSupport  fOpenWorkItemsTooltipSupport;

    /**
     * Job scheduled by the most recent fetchData; dispose cancels it.
     */
    private Job                          fFetchWorkItemsJob;

    private BuildResultEditor fEditor;

    public WorkItemSection(BuildResultEditor editor) {
        fEditor = editor;

    }

    /**
     * fSection must be assigned before refresh, because refresh reads its client and builds the
     * new composite inside it.
     */
    public void createContents(Section section) {
        fSection = section;
        fSection.setLayout(new GridLayout(1, false));

        section.setText(Messages.SECTION_HEADER);
        section.setDescription(Messages.SECTION_DESCRIPTION);

        refresh();

        ILinkManager linkManager = (ILinkManager) getTeamRepository().getClientLibrary(ILinkManager.class);
        linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", this); //$NON-NLS-1$

    }

    /**
     * Removes the same event type that createContents registered, so a link save after the editor
     * closes does not call refresh on disposed widgets.
     */
    public void dispose() {

        ILinkManager linkManager = (ILinkManager) getTeamRepository().getClientLibrary(ILinkManager.class);
        linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", this); //$NON-NLS-1$

        if (fFetchWorkItemsJob != null) {
            fFetchWorkItemsJob.cancel();
        }

    }

    /**
     * Every call throws away the whole client and rebuilds it, so hyperlinks and tooltips are
     * recreated from scratch after each fetch; handleEvents calls this through asyncExec so it
     * runs on the UI thread.
     */
    public void refresh() {

        Control client = fSection.getClient();
        if (client != null && !client.isDisposed()) {
            client.dispose();
        }

        Composite composite = getFormToolkit().createComposite(fSection);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        fSection.setClient(composite);

        fetchData(getFormToolkit(), composite);
    }

    /**
     * For each list, a non-empty result gives a hyperlink labelled with the count: with one item
     * it opens that item directly, with more it shows the query results. For example, three
     * reported items bind 3 into the message and attach a query view listener.
     */
    private void createWidgets(FormToolkit toolkit, final Composite composite) {

        if (fReportedWorkItems.size() > 0) {
            fReportedWorkItemsHyperlink = toolkit.createImageHyperlink(composite, SWT.NONE);
            fReportedWorkItemsHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));
            fReportedWorkItemsHyperlink.setText(NLS.bind(Messages.WorkItemSection_REPORTED_WORK_ITEMS, Integer.valueOf(fReportedWorkItems.size())));
            fReportedWorkItemsHyperlink.setImage(BuildUIPlugin.getImage("icons/obj16/wi_bug.gif")); //$NON-NLS-1$
            IHyperlinkListener listener = null;
            if (fReportedWorkItems.size() == 1) {
                listener = new WorkItemOpenHyperlinkListener(fReportedWorkItems.get(0), getEditorSite().getPage(), getStatusLineManager());
            } else {
                listener = new WorkItemViewHyperlinkListener(fReportedWorkItemsQuery, getStatusLineManager());
            }
            fReportedWorkItemsHyperlink.addHyperlinkListener(listener);

            fReportedWorkItemsTooltipSupport = new WorkItemQueryTooltipSupport(fReportedWorkItemsHyperlink, fReportedWorkItemsQuery);
        }else{
            // An empty reported list still gets a row: an icon label and read-only text in a
            // two-column grid with zero margins, so the row lines up with the hyperlinks.
            Composite group = toolkit.createComposite(composite);
            GridLayout gridLayout = new GridLayout(2,false);
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            group.setLayout(gridLayout);
            group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label label = toolkit.createLabel(group, ""); //$NON-NLS-1$
            label.setImage(BuildUIPlugin.getImage("icons/obj16/wi_bug.gif")); //$NON-NLS-1$

            Text text = new Text(group,SWT.READ_ONLY);
            text.setText(Messages.WorkItemSection_NONE_REPORTED);
            text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
        }

        // Unlike the reported list, an empty open list adds nothing, and its hyperlink and tooltip
        // fields stay null.
        if (fOpenWorkItems.size() > 0) {
            fOpenWorkItemsHyperlink = toolkit.createImageHyperlink(composite, SWT.NONE);
            fOpenWorkItemsHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));
            // The message is bound with the item count and the build definition ID, the same ID
            // used in the open-items query name.
            fOpenWorkItemsHyperlink.setText(NLS.bind(Messages.WorkItemSection_OPEN_WORK_ITEMS, Integer.valueOf(fOpenWorkItems.size()), getBuildResultRecord().getBuildDefinition().getId()));
            fOpenWorkItemsHyperlink.setImage(BuildUIPlugin.getImage("icons/obj16/wi_bug.gif")); //$NON-NLS-1$
            IHyperlinkListener listener = null;
            if (fOpenWorkItems.size() == 1) {
                listener = new WorkItemOpenHyperlinkListener(fOpenWorkItems.get(0), getEditorSite().getPage(), getStatusLineManager());
            } else {
                listener = new WorkItemViewHyperlinkListener(fOpenWorkItemsQuery, getStatusLineManager());
            }
            fOpenWorkItemsHyperlink.addHyperlinkListener(listener);

            fOpenWorkItemsTooltipSupport = new WorkItemQueryTooltipSupport(fOpenWorkItemsHyperlink, fOpenWorkItemsQuery);
        }

        // Creating a work item needs the project area, taken from the process area, so the link is
        // shown only when one was found.
        if (fProcessArea != null) {

            WorkItemCreationHyperlinkListener listener = new WorkItemCreationHyperlinkListener(getTeamRepository(), getStatusLineManager(), getBuildResult(), fProcessArea.getProjectArea());

            fCreateHyperlink = toolkit.createImageHyperlink(composite, SWT.NONE);
            fCreateHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));

            fCreateHyperlink.setText(Messages.CREATE_WORK_ITEM);
            fCreateHyperlink.setImage(BuildUIPlugin.getImage(ImagePool.WORKITEM_CREATE));

            fCreateHyperlink.addHyperlinkListener(listener);
        }

        // Always added, whatever the fetch returned.
        fAssociateHyperlink = toolkit.createImageHyperlink(composite, SWT.NONE);
        fAssociateHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));

        fAssociateHyperlink.setText(Messages.ASSOCIATE_WORK_ITEM);
        fAssociateHyperlink.setImage(BuildUIPlugin.getImage("icons/obj16/attach_obj.gif")); //$NON-NLS-1$

        fAssociateHyperlink.addHyperlinkListener(new WorkItemAssociateHyperlinkListener(getTeamRepository(), getStatusLineManager(), getBuildResult()));
    }

    /**
     * The cast assumes the editor site's status line manager is a SubStatusLineManager, the type
     * the hyperlink listeners take.
     */
    protected SubStatusLineManager getStatusLineManager() {
        return (SubStatusLineManager) getEditorSite().getActionBars().getStatusLineManager();
    }

    /**
     * Runs on the UI thread after the job ends, possibly after the editor closed, hence the
     * disposal checks before each widget is touched. ERROR and CANCEL only rewrite the pending
     * label; any other severity replaces it with the real widgets.
     */
    protected void handleFetchDataComplete(IStatus status, boolean isExpectedError, FormToolkit toolkit, final Composite composite, Label pendingLabel) {

        if (status.getSeverity() == IStatus.ERROR) {
            if (pendingLabel != null && !pendingLabel.isDisposed()) {
                // An expected error shows its own status message; otherwise the label only points
                // the user to the log.
                if (isExpectedError) {
                    pendingLabel.setText(NLS.bind(Messages.FETCH_ERROR, status.getMessage()));
                } else {
                    pendingLabel.setText(Messages.FETCH_ERROR_SEE_LOG);
                }
                pendingLabel.pack(true);

            }
        } else if (status.getSeverity() == IStatus.CANCEL) {
            if (pendingLabel != null && !pendingLabel.isDisposed()) {
                pendingLabel.setText(Messages.OPERATION_CANCELED);
                pendingLabel.pack(true);
            }
        } else {
            if (composite != null && !composite.isDisposed()) {
                if (pendingLabel != null && !pendingLabel.isDisposed()) {
                    pendingLabel.dispose();
                }

                createWidgets(toolkit, composite);

                // Packing goes from the composite up through the section and its parent, then the
                // managed form reflows, so the form grows to fit widgets added after the first
                // layout.
                composite.pack(true);
                fSection.pack(true);
                fSection.getParent().pack(true);
                getManagedForm().reflow(true);
            }
        }

    }

    /**
     * The pending label is created and laid out before scheduling, so it is visible while the job
     * runs and handleFetchDataComplete can replace or rewrite it.
     */
    private void fetchData(final FormToolkit toolkit, final Composite composite) {

        Label pendingLabel = toolkit.createLabel(composite, Messages.PENDING);
        fSection.layout(true);
        fFetchWorkItemsJob = getFetchDataJob(toolkit, composite, pendingLabel);
        fFetchWorkItemsJob.schedule();

    }

    /**
     * internalRunProtected runs in the background, while internalJobFinished hands the status to
     * the display with asyncExec, since the SWT widgets may only be touched on the UI thread.
     */
    protected TeamBuildJob getFetchDataJob(final FormToolkit toolkit, final Composite composite, final Label pendingLabel) {
        TeamBuildJob job = new BuildItemEditorJob(Messages.FETCHING_WORK_ITEMS, false, fEditor) {
            protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
                doFetchData(toolkit, composite, pendingLabel, monitor);
            }

            protected void internalJobFinished(final IStatus status) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleFetchDataComplete(status, isExpectedStatus(status), toolkit, composite, pendingLabel);
                    }

                });
            }
        };
        return job;
    }

    /**
     * The lists must be fetched before the queries, because each query is built from its list; any
     * exception ends the job and reaches handleFetchDataComplete as its status.
     */
    protected void doFetchData(FormToolkit toolkit, Composite composite, Label pendingLabel, IProgressMonitor monitor) throws Exception {

        fReportedWorkItems = getReportedWorkItems(monitor);
        fOpenWorkItems = getUnresolvedWorkItems(monitor);

        fReportedWorkItemsQuery = getWorkItemQuery(fReportedWorkItems, NLS.bind(Messages.WorkItemSection_QUERY_NAME_REPORTED, getBuildResult().getLabel()), monitor);
        fOpenWorkItemsQuery = getWorkItemQuery(fOpenWorkItems, NLS.bind(Messages.WorkItemSection_QUERY_NAME_OPEN_WORK_ITEMS, getBuildResultRecord().getBuildDefinition().getId()), monitor);

        fProcessArea = getProcessArea(monitor);
    }

    /**
     * Builds one ID EQUALS expression per work item and joins them into a single Term. For items
     * 12 and 15 this gives the expressions ID = 12 and ID = 15. The ID attribute is looked up once
     * per item, in that item's own project area.
     */
    private Query getWorkItemQuery(List<IWorkItem> workItems, String queryName, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repository = (ITeamRepository) getBuildResult().getOrigin();
        IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
        IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);

        List<Expression> expressions = new ArrayList<Expression>(workItems.size());
        for (Iterator iterator = workItems.iterator(); iterator.hasNext();) {
            IWorkItem workItem = (IWorkItem) iterator.next();

            IAttribute idAttribute = workItemClient.findAttribute(workItem.getProjectArea(), IWorkItem.ID_PROPERTY, monitor);
            expressions.add(new AttributeExpression(auditableClient, idAttribute, AttributeOperation.EQUALS, new Integer(workItem.getId())));
        }
        Expression expression = new Term(1, (Expression[]) expressions.toArray(new Expression[expressions.size()]));

        return new Query(repository, queryName, expression);
    }

    /**
     * Only the small-profile properties are fetched, and the list comes from getRetrievedItems, so
     * the count shown can be smaller than the number of handles found.
     */
    protected List<IWorkItem> getReportedWorkItems(IProgressMonitor monitor) throws TeamRepositoryException {

        // Get the work items reported against the build result
        IWorkItemHandle[] handles = WorkItemHelper.getReportedWorkItems(getTeamRepository(),
                getBuildResult(), monitor);

        return getTeamRepository().itemManager().fetchPartialItemsPermissionAware(
                Arrays.asList(handles), IItemManager.DEFAULT, IWorkItem.SMALL_PROFILE.getProperties(),
                monitor).getRetrievedItems();
    }

    /**
     * Same as the reported fetch, but the handles come from the build definition rather than from
     * the build result.
     */
    protected List<IWorkItem> getUnresolvedWorkItems(IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkItemHandle[] handles = WorkItemHelper.getUnresolvedWorkItems(getTeamRepository(), getBuildResultRecord().getBuildDefinition(), monitor);

        return getTeamRepository().itemManager().fetchPartialItemsPermissionAware(Arrays.asList(handles), IItemManager.DEFAULT, IWorkItem.SMALL_PROFILE.getProperties(), monitor).getRetrievedItems();
    }

    /**
     * Returns null when the record has no build definition or the definition has no process area;
     * otherwise the full item is fetched with the REFRESH flag.
     */
    private IProcessArea getProcessArea(IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {
        IBuildDefinition buildDefinition = getBuildResultRecord().getBuildDefinition();

        if (buildDefinition != null) {
            IProcessAreaHandle processAreaHandle = buildDefinition.getProcessArea();
            if (processAreaHandle != null) {
                return (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(processAreaHandle, IItemManager.REFRESH, monitor);
            }
        }

        return null;
    }

    /**
     * Null until the first fetch completes; after that it always holds the associate link.
     */
    protected ImageHyperlink getAssociateHyperlink() {
        return fAssociateHyperlink;
    }

    /**
     * Null when no reported items were found, because the placeholder text is shown instead.
     */
    protected ImageHyperlink getReportedWorkItemsHyperlink() {
        return fReportedWorkItemsHyperlink;
    }

    protected ImageHyperlink getOpenWorkItemsHyperlink() {
        return fOpenWorkItemsHyperlink;
    }

    /**
     * Null when no process area was found.
     */
    protected ImageHyperlink getCreateHyperlink() {
        return fCreateHyperlink;
    }

	public void handleEvents(List events) {
		// When link targets build result must update the reported work item controls 
        for (Object object : events) {
        	// Events of other types in the batch are skipped.
        	if(object instanceof ILinkEvent) {
        		ILinkEvent linkEvent = (ILinkEvent)object;
        		ILink link = linkEvent.getLink();
        		// Only the reported-work-items link type matters here, and only when its source is
        		// an item reference whose ID equals this build result's ID.
        		if (link.getLinkTypeId().equals("com.ibm.team.build.linktype.reportedWorkItems")) { //$NON-NLS-1$
        			IReference reference = link.getSourceRef();
        			if (reference.isItemReference()) {
        				IItemReference itemReference = (IItemReference)reference;
        				IItemHandle itemHandle = (IItemHandle)itemReference.getReferencedItem();
        				if (itemHandle.getItemId().equals(getBuildResult().getItemId())) {
        					// event is for this build result item
        					Display.getDefault().asyncExec(new Runnable() {
        						public void run() {
        							refresh();
        						}
        					});
        					// Stops after the first matching link, so a batch with several
        					// matching events triggers just one refresh.
        					return;
        				}
        			}
        		}
        	}
        }
	}

    /**
     * @return the tooltip support of the reported work items hyperlink
     */
    protected WorkItemQueryTooltipSupport getReportedWorkItemsTooltipSupport() {
        // Stays null when the reported list was empty, because createWidgets creates it only in
        // the non-empty branch.
        return fReportedWorkItemsTooltipSupport;
    }

    /**
     * @return the tooltip support of the open work items hyperlink
     */
    protected WorkItemQueryTooltipSupport getOpenWorkItemsTooltipSupport() {
        // Stays null when there were no open work items.
        return fOpenWorkItemsTooltipSupport;
    }
}
