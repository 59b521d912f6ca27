/*
 * Supplies the children of each node in the structural-changes tree by testing the runtime type of
 * the element being expanded. A sync report expands into its components. A modified component
 * expands either into one placeholder per non-empty direction, when both directions are shown, or
 * straight into the children of a single synthetic placeholder. A placeholder expands into the
 * change sets and baselines of its component's report fragment. A baseline expands into its change
 * sets, a change set into its folders, links and port source, and a folder into files. Anything
 * else goes to a PatchTreeProvider. All settings are fixed at construction and shared by the
 * queries built.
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
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.BaselinesInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetLinksQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetsInBaselineNodeQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetsInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ComponentsInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FilesInFolderQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FoldersInChangeSetQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.PortSourceQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public final class ChangesTreeProvider implements ITreeProvider {
    private ITeamRepository repo;
    private FlowType flowType;
    private SnapshotPair snapshots;
    private IPathResolver resolver;
    /**
     * Used in one place only, as the flag handed to FilesInFolderQuery when a folder is expanded.
     */
    private boolean useCFA;
    private IOperationRunner runner;
	private PatchTreeProvider contentsTree = new PatchTreeProvider();
	
	public ChangesTreeProvider(ITeamRepository repo, FlowType type, SnapshotPair snapshots, IPathResolver pathResolver, boolean useCFA, IOperationRunner operationRunner) {
	    this.repo = repo;
	    this.flowType = type;
        this.snapshots = snapshots;	    
        this.resolver = pathResolver;
	    this.useCFA = useCFA;
	    this.runner = operationRunner;
	}

    @Override
    public ISetWithListeners getChildren(final Object element) {
        final IOperationRunner operationRunner = runner;
        if (element instanceof SnapshotSyncReport) {
            final SnapshotSyncReport report = (SnapshotSyncReport) element;
            ITeamRepository outgoingRepository = report.getOutgoing().getRepository(); 
            // A side of the report with no repository falls back to this provider's repository.
            ITeamRepository incomingRepository = report.getIncoming().getRepository();
            if(outgoingRepository == null)
                outgoingRepository = this.repo;
            if(incomingRepository == null)
                incomingRepository = this.repo;
            // Always requests both directions against the outgoing snapshot, regardless of this
            // provider's flowType.
            final ISetWithListeners nextLevel = new ComponentsInSyncReportQuery(this.repo, incomingRepository, report, FlowType.Both, resolver, snapshots.getOutgoing(), operationRunner);
            return nextLevel;
        } else if (element instanceof StructuralChangesComponentNode) {
            final StructuralChangesComponentNode componentNode = (StructuralChangesComponentNode) element;
            // Only modified components are expandable; every other change type yields null.
            if(componentNode.getChangeType() != StructuralChangesComponentNode.ChangeType.Modify)
                return null;
            // With both directions shown, a component with only incoming changes gets a single
            // Incoming placeholder, and one with no changes on either side gets an empty set.
            if(flowType == FlowType.Both) {
                final WritableSetWithListeners children = new WritableSetWithListeners();
                if(!componentNode.getReport(FlowType.Incoming).isEmpty())
                    children.add(new StructuralChangesPlaceholderNode(FlowType.Incoming, componentNode, componentNode.getRemote()));
                if(!componentNode.getReport(FlowType.Outgoing).isEmpty())
                    children.add(new StructuralChangesPlaceholderNode(FlowType.Outgoing, componentNode, componentNode.getRepository()));
                return children;
            }
            // A single flow direction is expanded as if it were its placeholder node
            ITeamRepository repo = componentNode.getRepository();
            if(flowType == FlowType.Incoming)
                repo = componentNode.getRemote();
            return getChildren(new StructuralChangesPlaceholderNode(flowType, componentNode, repo));
        } else if (element instanceof StructuralChangesPlaceholderNode) {
    		final StructuralChangesPlaceholderNode node = (StructuralChangesPlaceholderNode)element;
    		if(node.getParent() instanceof StructuralChangesComponentNode) {
    			final StructuralChangesComponentNode component = (StructuralChangesComponentNode) node.getParent();
                final FlowType type = node.getType();
                // The snapshot is chosen by the placeholder's direction, so incoming and outgoing
                // change sets are resolved against their own side of the comparison.
                final SnapshotId snapshotId = snapshots.get(type);
                final ItemId<IComponent> componentId = ItemId.forItem(component.getComponent());
    			final ComponentSyncReportFragment report = component.getReport(node.getType());
    			// Nothing is fetched until a query runs this function; half its progress goes to
    			// loading the snapshot and half to the component's namespace within it.
    			final IRemoteFunction<ItemNamespace> namespace = new IRemoteFunction<ItemNamespace>() {
                    @Override
                    public ItemNamespace compute(final IProgressMonitor monitor) throws TeamRepositoryException {
                        final SubMonitor progress = SubMonitor.convert(monitor, 100);
                        final ISnapshot snapshot = snapshotId.getSnapshot(progress.newChild(50));
                        return snapshot.getNamespaceFor(componentId, progress.newChild(50));
                    }
                };
    			// Passes the placeholder's repository as the owner of the changes and the
    			// component's remote repository alongside it.
    			return getComponentSyncReportChildren(node.getRepo(), component.getRemote(), report, node.getType(), namespace, operationRunner);
    		}
    	}
    	else if (element instanceof StructuralChangesBaselineNode) {
    		final StructuralChangesBaselineNode baselineNode = (StructuralChangesBaselineNode)element;
    		// A baseline node already holds its own namespace, so no snapshot lookup is needed at
    		// this level.
    		return new ChangeSetsInBaselineNodeQuery(baselineNode, baselineNode.getNamespace(), operationRunner);
        } else if (element instanceof StructuralChangesChangeSetNode) {
            final StructuralChangesChangeSetNode changeSet = (StructuralChangesChangeSetNode)element;
            return getChangeSetNodeChildren(changeSet, operationRunner);
        } else if(element instanceof StructuralChangesViewFolderNode) {
            final StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode)element;
            // Passes the configured useCFA flag on to the folder query.
            return new FilesInFolderQuery(operationRunner, folderNode, useCFA);
        }
        // Any element not matched above, such as file contents, is delegated to the patch tree
        // provider.
        return contentsTree.getChildren(element);
    }
    
    /**
     * Folders, links and the port source come from three separate queries merged into one child
     * set.
     */
    private UnionSet getChangeSetNodeChildren(final StructuralChangesChangeSetNode node, final IOperationRunner operationRunner) {
        final UnionSet result = new UnionSet();
        result.add(new FoldersInChangeSetQuery(resolver, operationRunner, node));
        result.add(new ChangeSetLinksQuery(repo, node.getWrapper(), operationRunner));
        result.add(new PortSourceQuery(repo, node.getWrapper(), operationRunner));
        return result;
    }
    
    /**
     * Shows the loose change sets and the baselines of one report fragment together, with both
     * queries given the same deferred namespace function.
     */
    private UnionSet getComponentSyncReportChildren(final ITeamRepository repository, final ITeamRepository remote, final ComponentSyncReportFragment report, final FlowType type, final IRemoteFunction<ItemNamespace> namespace, final IOperationRunner operationRunner) {
        final UnionSet result = new UnionSet();
        result.add(new ChangeSetsInSyncReportQuery(repository, remote, report.getChangeSets(), type, namespace, operationRunner));
        result.add(new BaselinesInSyncReportQuery(repository, remote, report, type, namespace, operationRunner));
        return result;
    }
    
}
