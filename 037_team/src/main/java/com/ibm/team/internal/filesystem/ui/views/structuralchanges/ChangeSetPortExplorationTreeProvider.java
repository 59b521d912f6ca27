/*
 * Supplies the children of each node in a change-set exploration tree by testing the runtime type
 * of the element being expanded. A sync report expands into its components. An outgoing modified
 * component expands into containers of equivalent change sets, and each container expands into the
 * change sets equivalent to it. A change set expands into its folders, links and port source, and
 * a folder expands into its files. Other elements go to a PatchTreeProvider. The repository, flow
 * type, resolver, snapshot pair and runner are fixed at construction and shared by every query
 * built, and most children are returned as query sets rather than computed lists.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.internal.filesystem.ui.patches.PatchTreeProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetLinksQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ComponentsInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.EquivalentChangeSetsContainerNodeQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.EquivalentChangeSetsQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FilesInFolderQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FoldersInChangeSetQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.PortSourceQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ChangeSetPortExplorationTreeProvider implements
        ITreeProvider {
	
	/**
	 * Handles every element that none of the type tests in getChildren claims, including the
	 * file-level contents below folders.
	 */
	private PatchTreeProvider fContentsTree = new PatchTreeProvider();
	private IOperationRunner fRunner;
    private FlowType fFlowType;
	private IPathResolver fResolver;
	private ITeamRepository fRepo;
	/**
	 * Gives the snapshot for each flow direction: the component query always reads the outgoing
	 * one, and the equivalent-change-set namespace reads the one matching the container's type.
	 */
	private SnapshotPair fSnapshots;
	
	public ChangeSetPortExplorationTreeProvider(final ITeamRepository repo, final FlowType type, final IOperationRunner operationRunner,
    		final IPathResolver pathResolver, final SnapshotPair snapshots) {
        this.fFlowType = type;
        this.fRunner = operationRunner;
        this.fResolver = pathResolver;
        this.fRepo = repo;
        this.fSnapshots = snapshots;
	}

    @Override
    public ISetWithListeners getChildren(final Object element) {
        final IOperationRunner operationRunner = this.fRunner;
        if (element instanceof SnapshotSyncReport) {
            final SnapshotSyncReport report = (SnapshotSyncReport) element;
            // Either side of the report may carry no repository, in which case the provider's own
            // repository stands in for it.
            ITeamRepository outgoingRepository = report.getOutgoing().getRepository(); 
            ITeamRepository incomingRepository = report.getIncoming().getRepository();
            if(outgoingRepository == null)
                outgoingRepository = fRepo;
            if(incomingRepository == null)
                incomingRepository = fRepo;
            // The component query is always built for both directions against the outgoing
            // snapshot, whatever flow type this provider was given.
            final ISetWithListeners nextLevel = new ComponentsInSyncReportQuery(fRepo, incomingRepository, report, FlowType.Both, fResolver, fSnapshots.getOutgoing(), operationRunner);
            return nextLevel;
        } else if (element instanceof StructuralChangesComponentNode) {
            final StructuralChangesComponentNode componentNode = (StructuralChangesComponentNode) element;
            // Only modified components have children; added or removed ones return null rather
            // than an empty set.
            if(componentNode.getChangeType() != StructuralChangesComponentNode.ChangeType.Modify)
                return null;
            // Outgoing component nodes are expanded as if they were their placeholder node
            if(fFlowType == FlowType.Outgoing) {
                // Outgoing changes live in the component node's local repository, so that
                // repository goes into the synthetic placeholder that is expanded in its place.
                final ITeamRepository repo = componentNode.getRepository();
                return getChildren(new StructuralChangesPlaceholderNode(fFlowType, componentNode, repo));                
            }
        } else if (element instanceof StructuralChangesPlaceholderNode) {
    		final StructuralChangesPlaceholderNode node = (StructuralChangesPlaceholderNode)element;
    		// Only placeholders whose parent is a component node are expanded here; any other
    		// placeholder falls through to the patch tree.
    		if(node.getParent() instanceof StructuralChangesComponentNode) {
    			final StructuralChangesComponentNode component = (StructuralChangesComponentNode) node.getParent();
                final FlowType type = node.getType();
    			// Each change set in the report fragment for the placeholder's direction becomes
    			// one equivalent-change-set container.
    			final ComponentSyncReportFragment report = component.getReport(type);
    			return new EquivalentChangeSetsContainerNodeQuery(node.getRepo(), component.getComponent(), report.getChangeSets().getChangeSets(), type, operationRunner);
    		}
    	} else if (element instanceof StructuralChangesEquivalentChangeSetsContainerNode) {
    		final StructuralChangesEquivalentChangeSetsContainerNode node = (StructuralChangesEquivalentChangeSetsContainerNode)element;
    		final FlowType type = node.getType();
    		// Reading the snapshot for the container's own direction means the namespace comes
    		// from the side of the comparison the change set belongs to.
    		final SnapshotId snapshotId = fSnapshots.get(type);
    	    final ItemId<IComponent> componentId = ItemId.forItem(node.getComponent());
    	    final int MAX_RESULT = 512; // Max number of results queried from resolving a change set
            // Resolving the namespace is deferred to the query's background run, with half the
            // progress spent loading the snapshot and half extracting the component's namespace
            // from it.
            final IRemoteFunction<ItemNamespace> namespace = new IRemoteFunction<ItemNamespace>() {
                @Override
                public ItemNamespace compute(final IProgressMonitor monitor) throws TeamRepositoryException {
                    final SubMonitor progress = SubMonitor.convert(monitor, 100);
                    final ISnapshot snapshot = snapshotId.getSnapshot(progress.newChild(50));
                    return snapshot.getNamespaceFor(componentId, progress.newChild(50));
                }
            };
    		// Looks up change sets equivalent to the container's change set, returning no more
    		// than MAX_RESULT of them.
    		return new EquivalentChangeSetsQuery(node.getRepository(), node.getComponent(), node.getWrapper().getChangeSet(), type, namespace, MAX_RESULT, operationRunner);
        } else if (element instanceof StructuralChangesChangeSetNode) {
            final StructuralChangesChangeSetNode changeSet = (StructuralChangesChangeSetNode)element;
            return getChangeSetNodeChildren(changeSet, operationRunner);
        } else if(element instanceof StructuralChangesViewFolderNode) {
            final StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode)element;
            // Always passes true here, whereas ChangesTreeProvider passes its configured useCFA
            // value in this position.
            return new FilesInFolderQuery(operationRunner, folderNode, true);
        }
        return fContentsTree.getChildren(element);
    }
    
    /**
     * Combines three independent queries into one child set so that folders, links and the port
     * source appear side by side under the change set.
     */
    private UnionSet getChangeSetNodeChildren(final StructuralChangesChangeSetNode node, final IOperationRunner operationRunner) {
        final UnionSet result = new UnionSet();
        result.add(new FoldersInChangeSetQuery(fResolver, operationRunner, node));
        result.add(new ChangeSetLinksQuery(fRepo, node.getWrapper(), operationRunner));
        result.add(new PortSourceQuery(fRepo, node.getWrapper(), operationRunner));
        return result;
    }
}
