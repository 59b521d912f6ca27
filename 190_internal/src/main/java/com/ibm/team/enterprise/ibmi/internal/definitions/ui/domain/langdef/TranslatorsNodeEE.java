package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.LangDefJob;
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Node grouping the translators in the language definitions tree.
 *
 */
public class TranslatorsNodeEE extends AbstractEnterpriseExtensionsNode {
    
    /** fetchInProgress boolean */
    private boolean fFetchInProgress;   
    
    /**
     * Constructor.
     * @param projectAreaHandle the project area or archive handle to put into the node
     * @param domainSubtreeRoot the domainsubtreehandle to put into the node
     * @param languageDefinitionsNode the parent node
     * @param viewer the tree viewer of the parent
     */
    public TranslatorsNodeEE(IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot domainSubtreeRoot, LanguageDefinitionsNodeEE languageDefinitionsNode, Viewer viewer) {
        // The viewer is kept so that refreshNode can later update child nodes in the same tree.
        setProjectAreaHandle(projectAreaHandle);
        setDomainSubtreeRoot(domainSubtreeRoot);
        setParent(languageDefinitionsNode);
        setViewer(viewer);
    }
    
    /**
     * Static icon retriever
     * @return Image containing icon used for TranslatorsNode
     */
    public Image getIcon() {
        return DefUIPlugin.getImage("icons/obj16/translators_obj.gif"); //$NON-NLS-1$
    }

    /**
     * Label retriever - string for TranslatorsNode
     * @return Translators
     */
    public String getLabel() {
        return Messages.TranslatorsNodeEE_Translators;
    }
    
    /**
     * An empty selection contributes nothing, not even the actions from the superclass.
     */
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        if (selection.isEmpty())
            return;
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        super.contributeContextMenuActions(manager, selection);
    }

    /**
     * Needed to show the little +
     * @return true
     */
    public boolean hasChildren() {
        // Always true, so the expand indicator shows before any fetch. Children are only loaded
        // when the node is expanded.
        return true;
    }
    
    /**
     * Called from a background job by the deferred tree content. A call made while another fetch
     * is running returns at once and adds no nodes. It also leaves the collector and monitor
     * without a done call.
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
            monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
        
            getChildrenOfTranslatorsNode(getDomainSubtreeRoot(), collector, monitor);          
        }
        finally
        {
            // Cleared in finally so that a fetch that throws does not block every later expansion
            // of this node.
            fFetchInProgress = false;
            
            // Done
            collector.done();
            monitor.done();
        }
    }
    
    /**
     * Fetches Translator Nodes
     * @param parent the parent DomainSubtreeRoot (project area or archive area)
     * @param collector the collector to pass the new nodes to
     * @param monitor the progress monitor
     */
    private void getChildrenOfTranslatorsNode(DomainSubtreeRoot parent, IElementCollector collector, IProgressMonitor monitor)
    {
        // Definitions are looked up per project area, so a team area root is mapped to its owning
        // project area.
        Object category = parent.getCategoryElement();
        if (category instanceof ITeamArea)
        {
            category = ((ITeamArea)category).getProjectArea();
        }
        // Any category element other than a team area or project area handle fails this cast with
        // a ClassCastException.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)category;
        List<TranslatorNodeEE> nodes = new ArrayList<TranslatorNodeEE>();
        ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
        
        try {
            boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived(); 
            DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
            // Only the small profile of each definition is fetched. Archived translators are
            // included only while the archive filter shows them.
            List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IIBMiTranslator.ITEM_TYPE, projectAreaHandle, -1, showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
            for (ISystemDefinition sysDef : sysDefs) {
                nodes.add(new TranslatorNodeEE(projectAreaHandle, sysDef, treeRoot, this));
            }
            
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
            
        // If the lookup throws, the list is still empty and an empty array is added. The node then
        // shows no children rather than failing.
        collector.add(nodes.toArray(), monitor);
    }

    /**
     * Asynchronously fetch and update this node
     *
     * @param element the translator node to refresh
     * @return true
     *
     */
    public boolean fetchAndUpdate(TranslatorNodeEE element){
        // Returns true as soon as the job is scheduled. The refetch and the refresh happen later.
        LangDefJob job = getFetchTranslatorJob(element);
        job.schedule();
        return true;
    }
    
    /**
     * @param element the translator node to refresh
     * @return a job that refetches the translator and refreshes the node
     */
    protected LangDefJob getFetchTranslatorJob(TranslatorNodeEE element)
    {
        // The job name uses the node label as it reads when the job is created.
        LangDefJob job = new LangDefJob(NLS.bind(Messages.LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true)
        {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            
                ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(TranslatorsNodeEE.this.getTeamRepository());
                ISystemDefinition def = element.getSystemDefinition();

                def = client.fetchSystemDefinition(def, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
                // A null result leaves the node unchanged, and the job still reports OK.
                if (def != null) {
                    element.setTranslator(def);
                    refreshNode(element);
                }

                return Status.OK_STATUS;
            }
        };
        
        return job;
    }
    
    private void refreshNode(final TranslatorNodeEE element) {
        // The job runs off the UI thread, so the tree is only refreshed inside a runnable queued
        // on the display thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The view may close before the runnable runs, so a missing viewer or a disposed
                // control skips the refresh.
                if ((getViewer() != null) && !getViewer().getControl().isDisposed())
                    ((TreeViewer)getViewer()).refresh(element);
            }});
    }

}
