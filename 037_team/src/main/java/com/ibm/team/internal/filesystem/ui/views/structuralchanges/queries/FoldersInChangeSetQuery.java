/*
 * Builds the folder nodes shown under one change set in the structural changes view. fetchResult
 * gathers the change set's changed items by item id and drops those the repository reports as
 * inaccessible. It then fetches the before and after states of the remaining items, builds a
 * configuration change from them, groups it into change folders, resolves their paths, and turns
 * the result into folder nodes. The progress ticks are split 25 for permissions, 20 for fetching,
 * 45 for path resolution and 10 for node creation. The listener hooks do nothing.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class FoldersInChangeSetQuery extends RepositoryQuery<StructuralChangesViewFolderNode> {
	
	/**
	 * Set only by the node-based constructor and null otherwise; when present it receives the
	 * inaccessible-change count and is passed as the parent to the created folder nodes.
	 */
	private StructuralChangesChangeSetNode node;
	private ChangeSetWrapper wrapper;
	private FlowType type;
	private IPathResolver pathResolver;
	private ItemNamespace namespace;

	public FoldersInChangeSetQuery(ChangeSetWrapper wrapper, FlowType type, IPathResolver pathResolver, ItemNamespace namespace, IOperationRunner runner) {
		super(wrapper.getRepository(), runner);
		this.wrapper = wrapper;
		this.type = type;
		this.pathResolver = pathResolver;
		this.namespace = namespace;
	}

	public FoldersInChangeSetQuery(IPathResolver pathResolver, IOperationRunner runner,
			StructuralChangesChangeSetNode node) {
		// Wrapper, flow type and namespace all come from the node, so the two constructors differ
		// only in whether node is kept.
		this(node.getWrapper(), node.getType(), pathResolver, node.getNamespace(), runner);
		this.node = node;
	}

	@Override
	protected void attachListeners() {
		
	}

	@Override
	protected void detachListeners() {
	}

	/**
	 * Asks the workspace manager for permission reports on every collected handle in the
	 * component, then removes from the map the ids of each report marked inaccessible. The map is
	 * changed in place, and removing an id that is not present has no effect.
	 */
	private void removeInaccessibleVersionables(ITeamRepository repo, IComponentHandle component, Map<UUID, IVersionableHandle> versionables, IProgressMonitor monitor) throws TeamRepositoryException{
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		IVersionablePermissionsReport[] reports = workspaceManager.getPermissions(versionables.values().toArray(new IVersionableHandle[versionables.size()]), component, monitor);
		for (IVersionablePermissionsReport report : reports){
			if (report.isReportOfInaccessible()){
				for (Object id : report.getItemsIds()){
					versionables.remove(id);
				}
			}
		}
	}
	
	/**
	 * Takes the union of all before states and the after state of every change whose item survived
	 * the permission filter. The HashSet collapses a state that appears in several changes, so it
	 * is fetched only once.
	 */
	private Collection<StateId<IVersionable>> getAffectedVersionables(List<?> changes, Map<UUID, IVersionableHandle> versionables){
		Collection<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
		for (Object change : changes){
			IChange c = (IChange) change;
			IVersionableHandle handle = (IVersionableHandle) c.item();
			if (versionables.containsKey(handle.getItemId())){
				toFetch.addAll(ChangeSetUtil.getBeforeStates(c));
				toFetch.add(ChangeSetUtil.getAfterState(c));
			}
		}
		return toFetch;
	}
	
	@Override
	protected List<StructuralChangesViewFolderNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = getRepository();
		
		IChangeSet changeSet = wrapper.getChangeSet();
		List<?> changes = changeSet.changes();
		// Keyed by item id, so several changes to one item count once; for example, three changes
		// touching two items leave two entries.
		Map<UUID, IVersionableHandle> versionables = new HashMap<UUID, IVersionableHandle>();
		for (Object change : changes){
			IVersionableHandle handle = (IVersionableHandle)((IChange)change).item();
			versionables.put(handle.getItemId(), handle);
		}
		// Taken before filtering, because the difference after filtering is the number of
		// inaccessible items.
		int numVersionables = versionables.size();
		removeInaccessibleVersionables(repo, changeSet.getComponent(), versionables, progress.newChild(25));
		// node is only set when created from a change set node
		if (node != null) {
			// For example, 5 items with 2 inaccessible leave 3 in the map, so the node is told 2.
			node.setInaccessibleChanges(numVersionables - versionables.size());
		}
		// When every item is inaccessible, nothing is fetched or resolved, and the unused ticks
		// are left on the monitor.
		if (versionables.isEmpty()){
			return Collections.emptyList();
		}
		
		// The full change list is passed, and the map decides which changes contribute states.
		Collection<StateId<IVersionable>> toFetch = getAffectedVersionables(changes, versionables);
		FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toFetch, progress.newChild(20));
		ConfigurationChange change = ClientConfigurationChangeFactory.createChange(
				fetched,
				repo, changeSet); 
		
		List<ChangeFolder> folders = ChangeFolder.computeChanges(change.getChanges());
		
		ResolvedConfigurationChangePaths paths = ResolvedConfigurationChangePaths.resolve(pathResolver, change, true, true, progress.newChild(45));
		
		// node is null when the query was built with the wrapper-based constructor.
		return StructuralChangesViewFolderNode.createListFrom(namespace, node, folders, paths, type, progress.newChild(10));
	}

	@Override
	public String getName() {
		return Messages.FoldersInChangeSetQuery_queryName;
	}

}
