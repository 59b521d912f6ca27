package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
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
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Node grouping the existing libraries in the resource definitions tree.
 *
 */
public class ExistingLibrariesNodeEE extends AbstractEnterpriseExtensionsNode {
    
    /** fetchInProgress boolean */
    private boolean fFetchInProgress;   
    
    /**
     * Constructor.
     * @param projectAreaHandle the project area or archive handle to put into the node
     * @param domainSubtreeRoot the domainsubtreehandle to put into the node
     * @param resourceDefinitionsNode the parent node
     * @param viewer the tree viewer of the parent
     */
    public ExistingLibrariesNodeEE(IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot domainSubtreeRoot, ResourceDefinitionsNodeEE resourceDefinitionsNode, Viewer viewer) {
        // The viewer is kept so that refreshNode can later update child library nodes in the same
        // tree.
        setProjectAreaHandle(projectAreaHandle);
        setDomainSubtreeRoot(domainSubtreeRoot);
        setParent(resourceDefinitionsNode);
        setViewer(viewer);
    }
    
    /**
     * Static icon retriever
     * @return Image containing icon used for ExistingLibrariesNode
     */
    public Image getIcon() {
        return DefUIPlugin.getImage("icons/obj16/libdef_fldr.gif"); //$NON-NLS-1$
    }

    /**
     * Label retriever - string for ExistingLibrariesNode
     * @return Existing Libraries
     */
    public String getLabel() {
        return Messages.ExistingLibrariesNodeEE_ExistingLibraries;
    }
    
    /**
     * Needed to show the little +
     * @return true
     */
    public boolean hasChildren() {
        // Always true, so the expand indicator shows before the libraries are fetched lazily on
        // expansion.
        return true;
    }
    
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // An empty selection contributes nothing, including the actions from the superclass.
        if (selection.isEmpty())
            return;
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        super.contributeContextMenuActions(manager, selection);
    }

    /**
     * Called from a background job for deferred children. A second call during a running fetch
     * returns immediately, adds no nodes and does not call done on the collector.
     */
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
        // Do not allow multiple concurrent refresh
        synchronized (this)
        {
            if (fFetchInProgress)
                return;
            fFetchInProgress = true;
        }
        try                
        {
            // The child monitor from this SubMonitor is passed on, so work reported during the
            // lookup goes to the caller's monitor.
            SubMonitor sm = SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN);
        
            getChildrenOfExistingLibraryNode(getDomainSubtreeRoot(), collector, sm.newChild(IProgressMonitor.UNKNOWN));          
        }
        finally
        {
            // Reset in finally, so that an exception during the lookup does not block later
            // fetches of this node.
            fFetchInProgress = false;
            
            // Done
            collector.done();
        }
    }
    
    /**
     * Fetches Existing Library Nodes
     * @param parent the parent DomainSubtreeRoot (project area or archive area)
     * @param collector the collector to pass the new nodes to
     * @param monitor the progress monitor
     */
    private void getChildrenOfExistingLibraryNode(DomainSubtreeRoot parent, IElementCollector collector, IProgressMonitor monitor)
    {
        // A team area root is mapped to its project area, because library definitions are looked
        // up per project area.
        Object category = parent.getCategoryElement();
        if (category instanceof ITeamArea)
        {
            category = ((ITeamArea)category).getProjectArea();
        }
        // A category element that is neither a team area nor a project area handle fails here with
        // a ClassCastException.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)category;
        List<ExistingLibraryNodeEE> nodes = new ArrayList<ExistingLibraryNodeEE>();
        ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
        // The archive filter is read once per fetch. A later change takes effect only on the next
        // expansion or refresh.
        boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived(); 
        DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
        
        try {
            // Only the small profile of each definition is requested. Archived definitions are
            // included only while the filter shows them.
            List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IIBMiResourceDefinition.ITEM_TYPE, projectAreaHandle, 1, showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
            
            for (ISystemDefinition sysDef : sysDefs) {
                // Every result for this item type is expected to be an IIBMiResourceDefinition.
                // Any other type fails this cast.
                nodes.add(new ExistingLibraryNodeEE(projectAreaHandle, (IIBMiResourceDefinition)sysDef, treeRoot, this));
            }
        } catch (TeamRepositoryException e) {
            DefUIPlugin.log(e);
        }
  
        // After a logged lookup failure the list is empty, so the node shows no children instead
        // of an error.
        collector.add(nodes.toArray(), monitor);
    }

    /**
     * Asynchronously fetch and update this node
     *
     * @param element the existing library node to refresh
     * @return true
     *
     */
    public boolean fetchAndUpdate(ExistingLibraryNodeEE element){
        // Returns true as soon as the job is scheduled, before the definition has been refetched.
        SystemDefinitionJob job = getFetchExistingLibraryJob(element);
        job.schedule();
        return true;
    }
    
    /**
     * @param element the existing library node to refresh
     * @return a job that refetches the library definition and refreshes the node
     */
    protected SystemDefinitionJob getFetchExistingLibraryJob(ExistingLibraryNodeEE element)
    {
        // The job name uses the node label as it reads when the job is built.
        SystemDefinitionJob job = new SystemDefinitionJob(NLS.bind(Messages.LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true)
        {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            
                ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(ExistingLibrariesNodeEE.this.getTeamRepository());
                ISystemDefinition def = element.getSystemDefinition();

                def = client.fetchSystemDefinition(def, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
                // The instanceof check also rejects null, so a definition that cannot be fetched
                // leaves the node as it was.
                if (def instanceof IResourceDefinition) {
                    element.setExistingLibrary((IResourceDefinition)def);
                    refreshNode(element);
                }

                return Status.OK_STATUS;
            }
        };
        
        return job;
    }

    private void refreshNode(final ExistingLibraryNodeEE element) {
        // The job runs off the UI thread, so the tree refresh is queued on the display thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // A viewer or control that is gone by the time the runnable runs skips the
                // refresh.
                if ((getViewer() != null) && !getViewer().getControl().isDisposed())
                    ((TreeViewer)getViewer()).refresh(element);
            }});
    }
    
}
