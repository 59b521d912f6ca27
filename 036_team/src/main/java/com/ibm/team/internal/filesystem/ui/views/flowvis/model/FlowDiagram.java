package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Data model for the flow view.  This model can be displayed graphically in the flow view or otherwise.
 * <p>
 * The flow diagram is comprised of a list of flow nodes, each of which represent a stream or workspace
 * that is somehow visible in the flow view.
 * <p>
 * Flow diagrams can be displayed for any repository.  Only IWorkspace objects are considered at this level --
 * the stream/workspace distinction is delegated to the flow node types.
 * <p>
 * A flow diagram contains no connectivity information for its nodes -- that information is present on each
 * individual node. 
 * <p>
 * Note that although this class derives from Observable and implements observer pattern notifications, the
 * notifications will be executed in the UI thread.
 */
public class FlowDiagram extends Observable
{
    private ITeamRepository repository;
    private IWorkspaceManager workspaceManager;
    private Display display;
    private List<AbstractFlowNode> flowNodes = new ArrayList<AbstractFlowNode>();
    /**
     * Only nodes backed by a workspace are indexed here, keyed by its item id; nodes without one
     * live only in flowNodes and getFlowNode cannot find them.
     */
    private Map<UUID, AbstractFlowNode> flowNodeRegistry = new HashMap<UUID, AbstractFlowNode>();
    private String title;
    private boolean showWorkspaceNames = false;


    public FlowDiagram(String title, Display display)
    {
        Assert.isNotNull(display);
        this.title = title;
        this.display = display;
    }


    public List<AbstractFlowNode> getFlowNodes()
    {
        return flowNodes;
    }

    
    /**
     * Every add notifies observers. A second node with the same item id replaces the first in the
     * registry, but the list keeps both.
     */
    protected void addFlowNode(AbstractFlowNode flowNode)
    {
        flowNodes.add(flowNode);
        if (flowNode.getWorkspace() != null) {
            flowNodeRegistry.put(flowNode.getWorkspace().getItemId(), flowNode);
        }
        setChanged();
        notifyObservers();
    }


    public void removeFlowNodes(List<AbstractFlowNode> toRemove)
    {
        for (AbstractFlowNode flowNode : toRemove) {
            // Nodes not in this diagram are skipped and are not disconnected. Observers are
            // notified even when nothing was removed, including for an empty list.
            if (flowNodes.remove(flowNode)) {
                if (flowNode.getWorkspace() != null) {
                    flowNodeRegistry.remove(flowNode.getWorkspace().getItemId());
                }
                flowNode.disconnect();
            }
        }
        setChanged();
        notifyObservers();
    }

    
    public AbstractFlowNode getFlowNode(UUID itemId)
    {
        return flowNodeRegistry.get(itemId);
    }

    
    public void setRepository(ITeamRepository repository)
    {
        this.repository = repository;
        // The workspace manager is derived from the repository, so the two are always replaced
        // together.
        workspaceManager = SCMPlatform.getWorkspaceManager(repository);
    }
    
    
    public ITeamRepository getRepository()
    {
        return repository;
    }
    
    
    public IWorkspaceManager getWorkspaceManager()
    {
        return workspaceManager;
    }


    public String getTitle()
    {
        return title;
    }


    public void setTitle(String title)
    {
        this.title = title;
    }


    /**
     * Ensure that observer pattern notification occurs in the UI thread.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void notifyObservers()
    {
        // A null current display means this is not the UI thread, so the call is reposted
        // asynchronously and runs again on the UI thread, where it reaches super. Observers
        // therefore run later than the change that triggered them.
        if (Display.getCurrent() == null) {
            display.asyncExec(new Runnable() {
                public void run()
                {
                    FlowDiagram.this.notifyObservers();
                }
            });
        } else {
            super.notifyObservers();
        }
    }


    public Display getDisplay()
    {
        return display;
    }


    /**
     * Add flow nodes from the specified workspaces and streams and all collaborations to anything
     * else in the diagram.  The workspaces/streams must legal for this diagram: must be from the same
     * repository.
     * 
     * @param workspacesAndStreams workspaces and streams to add.  Must be from same repository
     * as this diagram.  
     * @param monitor progress monitor
     * @throws TeamRepositoryException
     */
    public void addFlowNodes(Collection<IWorkspace> workspacesAndStreams, IProgressMonitor monitor) throws TeamRepositoryException
    {
        for (IWorkspace w : workspacesAndStreams) {
            // Every element is checked before any fetch or node creation, so a mismatch fails with
            // nothing added. setRepository must have been called first.
            Assert.isLegal(getRepository().equals(Repositories.getRepository(w)), "Workspace/stream must be from same repository as diagram."); //$NON-NLS-1$
        }
        
        // One tick covers the owner fetch and one is reserved per workspace. With 3 workspaces
        // that gives 4 ticks; workspaces already in the diagram leave their ticks unused.
        SubMonitor progress = SubMonitor.convert(monitor, workspacesAndStreams.size() + 1);
        
        Map<IWorkspace, String> ownerNames = getOwnerNames(getRepository(), workspacesAndStreams, progress.newChild(1));
        
        List<AbstractFlowNode> added = new ArrayList<AbstractFlowNode>(); 
        for (IWorkspace w : workspacesAndStreams) {
            // Workspaces already in the diagram are skipped. All new nodes are created before any
            // collaborations are loaded, so each load runs after the whole batch exists.
            if (getFlowNode(w.getItemId()) == null) {
                added.add(AbstractFlowNode.newFlowNode(this, w, ownerNames.get(w)));
            }
        }
        
        for (AbstractFlowNode flowNode : added) {
            flowNode.loadCollaborationsWithLoadedNodes(progress.newChild(1));
        }
    }


    private static Map<IWorkspace, String> getOwnerNames(ITeamRepository repo, Collection<IWorkspace> workspaces, IProgressMonitor monitor) throws TeamRepositoryException
    {
        List<IAuditableHandle> ownerHandles = new ArrayList<IAuditableHandle>();
        for (IWorkspace workspace : workspaces) {
            ownerHandles.add(workspace.getOwner());
        }
        // All owners are fetched in one call. The loop below pairs results with workspaces by
        // position, so both must iterate the collection in the same order.
        List<IAuditable> owners = repo.itemManager().fetchCompleteItems(ownerHandles, 0, monitor);
        
        Map<IWorkspace, String> result = new HashMap<IWorkspace, String>();
        int i = 0;
        for (IWorkspace workspace : workspaces) {
            IAuditable owner = owners.get(i++);
            result.put(workspace, getName(owner));
        }
        return result;
    }


    /**
     * Owners that are neither a contributor nor a team area get the localized unknown-owner
     * string.
     */
    private static String getName(IAuditable owner)
    {
        if (owner instanceof IContributor) {
            IContributor contributor = (IContributor)owner;
            return contributor.getName();
        } else if (owner instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea)owner;
            return teamArea.getName();
        }
        return Messages.FlowDiagram_unknownOwnerString;
    }

    
    public void removeWorkspaces()
    {
        // Matches are collected first and removed afterwards, so flowNodes is not modified while
        // it is being iterated.
        List<AbstractFlowNode> toRemove = new ArrayList<AbstractFlowNode>();
        for (AbstractFlowNode flowNode : flowNodes) {
            if (flowNode instanceof Workspace) {
                toRemove.add(flowNode);
            }
        }
        
        removeFlowNodes(toRemove);
    }
    
    public void removeStreams()
    {
        List<AbstractFlowNode> toRemove = new ArrayList<AbstractFlowNode>();
        for (AbstractFlowNode flowNode : flowNodes) {
            if (flowNode instanceof Stream) {
                toRemove.add(flowNode);
            }
        }
        
        removeFlowNodes(toRemove);
    }


    public boolean getShowWorkspaceNames()
    {
        return showWorkspaceNames;
    }


    /**
     * Existing Workspace nodes are updated here; Workspace nodes created later through the diagram
     * constructors read this flag themselves.
     */
    public void setShowWorkspaceNames(boolean showNames)
    {
        showWorkspaceNames = showNames;
        for (AbstractFlowNode flowNode : flowNodes) {
            if (flowNode instanceof Workspace) {
                Workspace workspace = (Workspace) flowNode;
                workspace.setShowName(showNames);
            }
        }
    }


	/**
	 * Nodes are disconnected and the list is emptied without notifying observers, unlike
	 * removeFlowNodes.
	 */
	public void dispose() {
		
		for (AbstractFlowNode flowNode : flowNodes) {
			flowNode.disconnect();
		}
		flowNodes.clear();
	}
}
