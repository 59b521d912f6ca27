/*
 * Builds a folder node that lazily lists a project area's search path definitions as leaf children
 * and refreshes a single child on request. fetchDeferredChildren uses a flag so that only one load
 * runs at a time. It resolves the project area from the subtree root, queries the definition
 * client with the archive filter applied, and hands every result to the collector as a child node.
 * fetchAndUpdate schedules a job that fetches one definition again, stores it in the child, and
 * posts a viewer refresh to the UI thread.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.searchpath;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

public class SearchPathDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode
{
    /**
     * Set under the lock on this node and cleared in the finally block without the lock.
     */
    private boolean fFetchInProgress;
    
    public SearchPathDefinitionsNodeEE() {
    }
    
    public Image getIcon() {
        return DefUIPlugin.getImage("icons/obj16/searchpth_fldr.gif");
    }
    
    public String getLabel() {
        return Messages.SearchPathDefinitionsNodeEE_searchPaths;
    }
    
    public boolean hasChildren() {
        return true;
    }
    
    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        
        if (selection.isEmpty())
        {
            return;
        }
        
        SystemDefDomainActionHelper actionHelper =
            new SystemDefDomainActionHelper(
                    manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        super.contributeContextMenuActions(manager, selection);
    }

    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        
        // The check and the set happen atomically, so a second concurrent call returns at once. It
        // adds no children and never calls collector.done; the running call finishes the load.
        synchronized (this) {
            if (fFetchInProgress) {
                return;
            }
            fFetchInProgress = true;
        }
        
        try {
            // The amount of work is unknown up front.
            monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            getChildrenOfSearchPathNode(getDomainSubtreeRoot(), collector, monitor);
        } finally {
            // These run even if the query throws a runtime exception, so the flag is reset and the
            // collector still sees the load end.
            fFetchInProgress = false;
            collector.done();
            monitor.done();
        }
        
    }

    /***
     * Collects the search path nodes for the parent/given domain subtree root.
     * @param parent
     * @param collector
     * @param monitor
     */
    private void getChildrenOfSearchPathNode(DomainSubtreeRoot parent,
            IElementCollector collector, IProgressMonitor monitor) {
        // A team area is mapped to its owning project area. Any other category is cast straight to
        // a project area handle, and a different type throws ClassCastException.
        Object category = parent.getCategoryElement();
        if (category instanceof ITeamArea) {
            category = ((ITeamArea) category).getProjectArea();
        }
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
        
        List<SearchPathDefinitionNodeEE> nodes = new ArrayList<SearchPathDefinitionNodeEE>();
        
        // The handle's origin is the repository it came from, and the client is tied to that
        // repository.
        ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
            
        try {
            boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance()
                    .getArchivefilterListener().isShowArchived();
            DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
            // Archived definitions are included only while the navigator's archive filter shows
            // them. Only the small profile of each definition is loaded.
            List<ISystemDefinition> sysDefs = client.findSystemDefinitions(
                    IIBMiSearchPath.ITEM_TYPE, projectAreaHandle, -1, 
                    showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
            for (ISystemDefinition sysDef : sysDefs) {
                SearchPathDefinitionNodeEE node = new SearchPathDefinitionNodeEE(projectAreaHandle, sysDef,
                        treeRoot, this);
                nodes.add(node); 
            }
        } catch (TeamRepositoryException e) {
            // The exception can only come from the query, before any node is built, so a failure
            // adds an empty array to the collector.
            e.printStackTrace();
        }
        // All children are added to the collector in one batch.
        collector.add(nodes.toArray(), monitor);
        
    }
    
    /**
     * Schedules a job that fetches the given search path definition again
     * and refreshes its node.
     * 
     * @param element
     * @return always true
     */
    public boolean fetchAndUpdate(SearchPathDefinitionNodeEE element) {
        // The return value does not depend on the outcome of the fetch, which happens later on the
        // job thread.
        SystemDefinitionJob job = getFetchSearchPathJob(element);
        job.schedule();
        return true;
    }
    
    protected SystemDefinitionJob getFetchSearchPathJob(final SearchPathDefinitionNodeEE element) {
        // The job name is the message with the node's label bound into it.
        return new SystemDefinitionJob(NLS.bind(
                Messages.LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                ISystemDefinitionModelClient client = ClientFactory
                        .getSystemDefinitionModelClient(SearchPathDefinitionsNodeEE.this.getTeamRepository());
                ISystemDefinition def = element.getSystemDefinition(); 

                // The definition is fetched again with the same small profile used for listing. A
                // null result leaves the node's current definition and display untouched.
                def = client.fetchSystemDefinition( def,
                        Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor );
                if (def != null) {
                    element.setSearchPath(def);
                    SearchPathDefinitionsNodeEE.this.refreshNode(element);
                }
                return Status.OK_STATUS;
            }
        };
    }

    private void refreshNode(final SearchPathDefinitionNodeEE element) {
        // The job runs off the UI thread, and SWT widgets may only be touched on the display
        // thread, so the viewer refresh is posted there.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The view may close or lose its viewer before the runnable runs, so the refresh
                // is skipped in that case.
                if (getViewer() != null && !getViewer().getControl().isDisposed()) {
                    ((TreeViewer) getViewer()).refresh(element);
                }
            }
        });
    }
}
