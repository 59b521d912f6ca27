/*
 * Builds the children of the structural changes tree by checking the runtime type of each parent
 * element in getChildren. A SnapshotSyncReport root expands to a flat component query when no
 * hierarchy compare result is set. When one is set, it expands to a hierarchical root query plus
 * the removed components from the shared component map. Component wrappers and component nodes
 * expand into incoming and outgoing placeholder nodes, and those expand into change set and
 * baseline queries. The queries get their namespace lazily from the snapshot pair. The setters
 * must run before the root is expanded, because each expansion reads the current connections, map
 * and compare result, and any other element goes to the patch tree provider.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootComponentQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubComponentQuery;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.patches.PatchTreeProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.BaselinesInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetLinksQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetsInBaselineNodeQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ChangeSetsInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ComponentsInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FilesInFolderQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.HierarchicalRootBaselineSetQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.HierarchicalSubBaselineSetQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.PortSourceQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.RootNodesInChangeSetQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Delegates calls to get the children of the tree depending on the source object.
 */
public final class ChangesTreeProvider implements ITreeProvider {
	private ITeamRepository repo;
	private FlowType flowType;
	private SnapshotPair snapshots;
	private IPathResolver resolver;
	/**
	 * Only passed on to FilesInFolderQuery when a folder node is expanded.
	 */
	private boolean useCFA;
	private IOperationRunner runner;
	/**
	 * Fallback for every element type that getChildren does not recognise.
	 */
	private PatchTreeProvider contentsTree = new PatchTreeProvider();
	/**
	 * Keyed by component item id, and looked up by getStructuralChanges. The same map reference is
	 * handed to each hierarchical query, so replacing it through the setter does not affect
	 * queries already created.
	 */
	private Map<UUID, StructuralChangesComponentNode> structuralChangesMap = new HashMap<UUID, StructuralChangesComponentNode>();
	/**
	 * Whether this is null decides between the workspace hierarchy route and the baseline set
	 * route for the root.
	 */
	private IWorkspaceConnection leftConnection;
	private IWorkspaceConnection rightConnection;
	/**
	 * A null value selects the flat component listing for the report root, and any other value
	 * selects the hierarchical listing.
	 */
	private ComponentHierarchyCompareResult componentHierarchyCompareResult;

	public ChangesTreeProvider(ITeamRepository repo, FlowType type, SnapshotPair snapshots,
								IPathResolver pathResolver, boolean useCFA, IOperationRunner operationRunner) {
		super();
		this.repo = repo;
		this.flowType = type;
		this.snapshots = snapshots;
		this.resolver = pathResolver;
		this.useCFA = useCFA;
		this.runner = operationRunner;
	}

	@Override
	public ISetWithListeners getChildren(Object element) {
		// All queries built by this call share this one runner.
		IOperationRunner operationRunner = runner;
		if (element instanceof SnapshotSyncReport) {
			SnapshotSyncReport report = (SnapshotSyncReport) element;
			
			// A report side that has no repository falls back to the provider's repository, so the
			// queries below always receive a non-null value unless the provider's repository is
			// null itself.
			ITeamRepository outgoingRepository = report.getOutgoing().getRepository();
			if( outgoingRepository == null){
				outgoingRepository = repo;
			}
			
			ITeamRepository incomingRepository = report.getIncoming().getRepository();
			if( incomingRepository == null){
				incomingRepository = repo;
			}
			
			if (componentHierarchyCompareResult == null) {
				// The flat listing always asks for both directions, whatever flowType the provider
				// holds, and resolves against the outgoing snapshot.
				return new ComponentsInSyncReportQuery(repo, incomingRepository, report, FlowType.Both, resolver, snapshots.getOutgoing(), operationRunner);
			} else { // handle hierarchical change sets
				// Each removed component in the map becomes its own single-element set in the
				// union, next to the root query's results.
				UnionSet result = new UnionSet();
				if (leftConnection != null) {
					IWorkspace workspace = leftConnection.getResolvedWorkspace();
					result.add(new HierarchicalRootComponentQuery(outgoingRepository, workspace, componentHierarchyCompareResult, structuralChangesMap, operationRunner));
					if (rightConnection != null) { // two-way compare
						for (StructuralChangesComponentNode node : structuralChangesMap.values()) {
							if (node.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Removal)) {
								WritableSetWithListeners set = new WritableSetWithListeners();
								set.add(node);
								result.add(set);
							}
						}
					} else { // one-way compare
						for (StructuralChangesComponentNode node : structuralChangesMap.values()) {
							if (node.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Removal)) {
								WritableSetWithListeners set = new WritableSetWithListeners();
								set.add(node);
								result.add(set);
							}
						}
					}
				} else { // handle baseline sets
					// With no left connection, the root comes from baseline set hierarchies
					// instead of a workspace.
					result.add(new HierarchicalRootBaselineSetQuery(outgoingRepository, componentHierarchyCompareResult, structuralChangesMap, operationRunner));
					for (StructuralChangesComponentNode node : structuralChangesMap.values()) {
						if (node.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Removal)) {
							WritableSetWithListeners set = new WritableSetWithListeners();
							set.add(node);
							result.add(set);
						}
					}
				}
				return result;
			}
		}
		if (element instanceof BaselineHierarchyWrapper) {
			BaselineHierarchyWrapper node = (BaselineHierarchyWrapper) element;
			StructuralChangesComponentNode structuralChangeNode = node.getStructuralChangesComponentNode();
			UnionSet result ;
			// A wrapper whose change record is anything other than Modify has no children (null).
			// A wrapper with no record still gets its component's entry looked up in the map, and
			// then its sub-hierarchy.
			if (structuralChangeNode != null) {
				if (structuralChangeNode.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Modify)) {
					UUID componentId = node.getComponent().getItemId();
					result = getStructuralChanges(componentId);
				} else {
					return null;
				}
			} else {
				UUID componentId = node.getComponent().getItemId();
				result = getStructuralChanges(componentId);
			}
			// The sub-hierarchy query is added after the component's own change placeholders, in
			// the same union.
			result.add(new HierarchicalSubBaselineSetQuery(node, componentHierarchyCompareResult, structuralChangesMap, operationRunner));
			return result;
			
		}
		if (element instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper node = (WorkspaceComponentWrapper) element;
			StructuralChangesComponentNode structuralChangeNode = node.getStructuralChangesComponentNode();
			UnionSet result;
			// Same rule as for baseline wrappers: a non-Modify change record means a leaf, and a
			// missing record still yields the map lookup plus the subcomponent query.
			if (structuralChangeNode != null) {
				if (structuralChangeNode.getChangeType().equals(StructuralChangesComponentNode.ChangeType.Modify)) {
					UUID componentId = node.getComponent().getItemId();
					result = getStructuralChanges(componentId);
				} else {
					return null;
				}
			} else {
				UUID componentId = node.getComponent().getItemId();
				result = getStructuralChanges(componentId);
			}
			result.add(new HierarchicalSubComponentQuery(node, componentHierarchyCompareResult, structuralChangesMap, operationRunner));
			
			return result;
		}
		if (element instanceof StructuralChangesComponentNode) {
			StructuralChangesComponentNode componentNode = (StructuralChangesComponentNode) element;
			// Only modified components can be expanded; added or removed components are leaves.
			if (componentNode.getChangeType() != StructuralChangesComponentNode.ChangeType.Modify) {
				return null;
			}
			// In a two-way flow there is one placeholder per direction that has a non-empty
			// report. Incoming placeholders use the remote repository and outgoing ones use the
			// local repository.
			if (flowType == FlowType.Both) {
				WritableSetWithListeners children = new WritableSetWithListeners();
				if (!componentNode.getReport(FlowType.Incoming).isEmpty()) {
					children.add(new StructuralChangesPlaceholderNode(FlowType.Incoming, componentNode, componentNode.getRemote()));
				}
				if (!componentNode.getReport(FlowType.Outgoing).isEmpty()) {
					children.add(new StructuralChangesPlaceholderNode(FlowType.Outgoing, componentNode, componentNode.getRepository()));
				}
				return children;
			}
			
			// This local shadows the repo field. With a single flow the placeholder level is
			// skipped: a temporary placeholder is expanded at once, so the component shows change
			// sets and baselines directly. For example, Incoming gives a placeholder with the
			// remote repository, which then goes through the placeholder branch below.
			ITeamRepository repo = componentNode.getRepository();
			if (flowType == FlowType.Incoming) {
				repo = componentNode.getRemote();
			}
			return getChildren(new StructuralChangesPlaceholderNode(flowType, componentNode, repo));
		}
		if (element instanceof StructuralChangesPlaceholderNode) {
			StructuralChangesPlaceholderNode node = (StructuralChangesPlaceholderNode) element;
			// Placeholders with any other parent type fall through and end at the patch tree
			// provider.
			if (node.getParent() instanceof StructuralChangesComponentNode) {
				StructuralChangesComponentNode component = (StructuralChangesComponentNode) node.getParent();
				FlowType type = node.getType();
				ItemId<IComponent> componentId = ItemId.forItem(component.getComponent());
				ComponentSyncReportFragment report = component.getReport(node.getType());
				// The namespace is not loaded here; the function is passed so the queries can
				// compute it when they need it.
				return getComponentSyncReportChildren(node.getRepo(), component.getRemote(), report, node.getType(), getNamespaceFunction(componentId, type), operationRunner);	
			}
		}
		if (element instanceof StructuralChangesBaselineNode) {
			StructuralChangesBaselineNode baselineNode = (StructuralChangesBaselineNode) element;
			return new ChangeSetsInBaselineNodeQuery(baselineNode, baselineNode.getNamespace(), operationRunner);
		}
		if(element instanceof StructuralChangesChangeSetNode){
			StructuralChangesChangeSetNode changeSet = (StructuralChangesChangeSetNode) element;
			return getChangeSetNodeChildren(changeSet, operationRunner);
		}
		if( element instanceof StructuralChangesViewFolderNode){
			StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode) element;
			return new FilesInFolderQuery(operationRunner, folderNode, useCFA);
		}
		return contentsTree.getChildren(element);
	}
	
	/**
	 * Does the same expansion as the component node branch, but wrapped in a UnionSet so that
	 * callers can append a sub-hierarchy query. It returns an empty union when the map is null,
	 * when it has no entry for the id, or when the entry is not Modify.
	 */
	private UnionSet getStructuralChanges(UUID componentId) {
		UnionSet result = new UnionSet();
		if (structuralChangesMap == null)
			return result;
		StructuralChangesComponentNode componentNode = structuralChangesMap.get(componentId);
		if (componentNode == null)
			return result;
		if (componentNode.getChangeType() != StructuralChangesComponentNode.ChangeType.Modify) {
			return result;
		}
		if (flowType == FlowType.Both) {
			WritableSetWithListeners children = new WritableSetWithListeners();
			if (!componentNode.getReport(FlowType.Incoming).isEmpty()) {
				children.add(new StructuralChangesPlaceholderNode(FlowType.Incoming, componentNode, componentNode.getRemote()));
			}
			if (!componentNode.getReport(FlowType.Outgoing).isEmpty()) {
				children.add(new StructuralChangesPlaceholderNode(FlowType.Outgoing, componentNode, componentNode.getRepository()));
			}
			result.add(children);
		} else {
			ITeamRepository repo = componentNode.getRepository();
			if (flowType == FlowType.Incoming) {
				repo = componentNode.getRemote();
			}
			// The single-flow case goes through getChildren's placeholder branch, so the union
			// holds that branch's change set and baseline union.
			result.add(getChildren(new StructuralChangesPlaceholderNode(flowType, componentNode, repo)));
		}
		
		return result;
	}

	/**
	 * Captures the component and direction, and uses the snapshot pair only when compute runs.
	 * Progress is split 50/50 between loading the snapshot for that direction and reading the
	 * component's namespace from it.
	 */
	private IRemoteFunction<ItemNamespace> getNamespaceFunction(final ItemId<IComponent> componentItemId, final FlowType type) {
		return new IRemoteFunction<ItemNamespace>() {
			public ItemNamespace compute(IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				ISnapshot snapshot = snapshots.get(type).getSnapshot(progress.newChild(50));
				return snapshot.getNamespaceFor(componentItemId, progress.newChild(50));
			}
		};
	}

	/**
	 * Combines three queries: root nodes of the change set, its links, and its port source.
	 * Subcomponent nodes are included unless the static hide flag on
	 * StructuralChangesSubcomponentNode is set, and the last two queries use the provider's
	 * repository.
	 */
	private UnionSet getChangeSetNodeChildren(StructuralChangesChangeSetNode node, IOperationRunner operationRunner) {
		UnionSet result = new UnionSet();
		result.add(new RootNodesInChangeSetQuery(resolver, operationRunner, node, !StructuralChangesSubcomponentNode.hideSubcomponentNodes));
		result.add(new ChangeSetLinksQuery(repo, node.getWrapper(), operationRunner));
		result.add(new PortSourceQuery(repo, node.getWrapper(), operationRunner));
		
		return result;
	}

	/**
	 * A report fragment's children are its change sets followed by its baselines, and both queries
	 * share the same repositories, direction and lazy namespace.
	 */
	private UnionSet getComponentSyncReportChildren(ITeamRepository repository, ITeamRepository remote, ComponentSyncReportFragment report, FlowType type, 
			IRemoteFunction<ItemNamespace> namespace, IOperationRunner operationRunner) {
		UnionSet result = new UnionSet();
		result.add(new ChangeSetsInSyncReportQuery(repository, remote, report.getChangeSets(), type, namespace, operationRunner));
		result.add(new BaselinesInSyncReportQuery(repository, remote, report, type, namespace, operationRunner));
		return result;
	}
	
	/**
	 * Replaces the map used by later expansions. Queries created earlier keep the reference they
	 * were given.
	 */
	public void setStructuralChangesMap(Map<UUID, StructuralChangesComponentNode> structuralChangesMap) {
		this.structuralChangesMap = structuralChangesMap;
	}

	/**
	 * Read on each root expansion, so it must be set before the report is expanded for the
	 * workspace route to be used.
	 */
	public void setLeftConnection(IWorkspaceConnection connection) {
		this.leftConnection = connection;
	}
	
	public void setRightConnection(IWorkspaceConnection connection) {
		this.rightConnection = connection; 
	}

	/**
	 * Setting a non-null result switches later root expansions to the hierarchical listing.
	 */
	public void setHierarchiesCompareResult(ComponentHierarchyCompareResult componentHierarchyCompareResult) {
		this.componentHierarchyCompareResult = componentHierarchyCompareResult;
	}
}
