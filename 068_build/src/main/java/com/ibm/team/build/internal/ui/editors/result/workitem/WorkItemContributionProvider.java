/*
 * Builds the build result editor's summary entry for the work items recorded as fixed in a build.
 * initializeContributionProvider fetches each item's id and project area once, then builds an
 * or-query over those ids. The summary methods read that cached list, so they rely on
 * initialization having run first. Clicking the summary opens the single work item or, for
 * several, shows the query results; dragging the summary carries the work items as a local
 * selection.
 */
package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;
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
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

public class WorkItemContributionProvider extends AbstractBuildResultContributionProvider {
    /**
     * Work items fixed in this build, partially fetched with only project area and id; null until
     * initializeContributionProvider runs.
     */
    private ArrayList<IWorkItem> fWorkItems;
    /**
     * Or-query over the ids in fWorkItems, shown when the summary link is clicked with more than
     * one item.
     */
    private Query fWorkItemQuery;

    /**
     * Only passes its arguments up; the work items are loaded later by
     * initializeContributionProvider.
     */
    public WorkItemContributionProvider(FormEditor buildEditor, String id, IBuildResultContext context) {
        super(buildEditor, id, context);
    }

    /**
     * Runs with a progress monitor before the summary methods read fWorkItems; any fetch or query
     * failure propagates as an exception.
     */
    @Override
    public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
        // get the handles
        ITeamRepository repository = getBuildResultContext().getTeamRepository();
        // The fully qualified name is needed because this package has its own WorkItemHelper
        // class, which would otherwise shadow the client-side one.
        IWorkItemHandle[] handles = com.ibm.team.build.internal.client.workitem.WorkItemHelper.getFixedInBuild(repository,
                getBuildResultContext().getBuildResult(), monitor);
        
        // fetch the partial work items
        fWorkItems = new ArrayList<IWorkItem>(handles.length);
        // Only these two properties are fetched: the project area, used to look up the id
        // attribute, and the id value to match.
        List properties = new ArrayList();
        properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
        properties.add(IWorkItem.ID_PROPERTY);
        List items = repository.itemManager().fetchPartialItems(Arrays.asList(handles), 0, properties, monitor);
        // Null entries are skipped, so fWorkItems can hold fewer items than there are handles.
        for (Object object : items) {
            if (object != null) {
                fWorkItems.add((IWorkItem) object);
            }
        }
        
        // create the query
        fWorkItemQuery = getWorkItemQuery(getBuildResultContext().getBuildResult(), monitor);
    }

    /**
     * Creates a query that uses id=a or id=b or id=c, where a, b, c are work item ids.
     * Uses the info from the work items already fetched.
     * 
     * @throws TeamRepositoryException
     */
    private Query getWorkItemQuery(IBuildResult buildResult, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repository = (ITeamRepository)buildResult.getOrigin();
        IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
        IAuditableClient auditableClient = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
        List<Expression> expressions = new ArrayList<Expression>(fWorkItems.size());
        // One tick per work item, consumed by each findAttribute call in the loop.
        SubMonitor subMonitor = SubMonitor.convert(monitor, fWorkItems.size());
        for (IWorkItem workItem : fWorkItems) {
            // The id attribute is looked up in each item's own project area, so items from
            // different project areas each get a matching attribute.
            IAttribute idAttribute = workItemClient.findAttribute(workItem.getProjectArea(), IWorkItem.ID_PROPERTY, subMonitor.newChild(1));
            // Example: items 12 and 40 give the expressions id = 12 and id = 40, which the Term
            // below joins into id = 12 or id = 40.
            expressions.add(new AttributeExpression(auditableClient, idAttribute, AttributeOperation.EQUALS, new Integer(workItem.getId())));
        }
        // operator 1 joins the id expressions with "or"
        Expression expression = new Term(1, expressions.toArray(new Expression[expressions.size()]));
        // The query's display name carries the build result label.
        String queryName = NLS.bind(Messages.WorkItemContributionProvider_WORK_ITEMS_INCLUDED, buildResult.getLabel());
        return new Query(repository, queryName, expression);
    }

    @Override
    public BuildStatus getStatus() {
        // The entry is always informational, whatever the build's outcome.
        return BuildStatus.INFO;
    }

    @Override
    public String getSummaryText() {
        // Example: three items give the summary message bound with 3; an empty list gives the
        // none-included text instead.
        if (fWorkItems.size() > 0) {
            return NLS.bind(Messages.WorkItemContributionProvider_SUMMARY_TEXT, Integer.valueOf(fWorkItems.size()));
        }
        return Messages.WorkItemContributionProvider_NONE_INCLUDED;
    }

    @Override
    public boolean isSummaryLink() {
        // With an empty list no link is offered, so the summary cannot be clicked when there is
        // nothing to open.
        if  (fWorkItems.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void summaryLinkActivated() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active workbench window nothing is opened.
        if (window != null) {
            // if there is only one work item, open it
            if (fWorkItems.size() == 1) {
                // Exactly one item opens in its editor directly; two or more show the or-query
                // built during initialization.
                WorkItemUI.open(window.getActivePage(), fWorkItems.get(0));
            } else {
                QueriesUI.showQueryResults(window, fWorkItemQuery);
            }
        }
    }

    @Override
    public DragSourceAdapter getSummaryLinkDragAdapter() {
        // Unlike the other summary methods, this checks for null, so a call before initialization
        // returns no adapter.
        if (fWorkItems != null && fWorkItems.size() > 0) {
            return new DragSourceAdapter() {
                public void dragStart(DragSourceEvent event) {
                    // give ourselves a selection to drag
                    ISelection selection = new StructuredSelection(fWorkItems.toArray());
                    // The selection is held by the shared LocalSelectionTransfer instance for the
                    // length of the drag.
                    LocalSelectionTransfer.getTransfer().setSelection(selection);
                }
    
                public void dragSetData(DragSourceEvent event) {
                    if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
                        // The drop target gets the same selection set in dragStart; other transfer
                        // types get no data.
                        event.data = LocalSelectionTransfer.getTransfer().getSelection();
                    }
                }
    
                public void dragFinished(DragSourceEvent event) {
                    // Clearing the shared transfer when the drag ends keeps these work items from
                    // being picked up by a later drop.
                    LocalSelectionTransfer.getTransfer().setSelection(null);
                }
            };        
        }
        return null;
    }

    @Override
    public AbstractBuildResultPage getBuildResultPage() {
        // No separate page is contributed; this provider only supplies the summary entry.
        return null;
    }

    @Override
    public String[] getExtendedContributionIds() {
        // A new one-element array is built on each call, so a caller that changes it does not
        // affect later calls.
        return new String[] {"fixedWorkItems"}; //$NON-NLS-1$
    }
    
    @Override
    public String getSummaryTitle() {
        return Messages.WorkItemContributionProvider_SUMMARY_TITLE;
    }
}
