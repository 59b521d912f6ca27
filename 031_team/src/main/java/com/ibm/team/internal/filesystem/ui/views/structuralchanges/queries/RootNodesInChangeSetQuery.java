/*
 * Builds the top-level children of a change set node in a structural changes view. It collects the
 * items the change set touches and drops those the user may not access, recording how many were
 * dropped on the node. It then fetches the before and after states of the remaining items, builds
 * a configuration change and groups it into folders. Those folders become folder nodes with
 * resolved paths. When subcomponent nodes are requested, it also compares the old and new contents
 * of the subcomponent info file and appends a node for each subcomponent that was added or
 * removed.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.SubComponentUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode.ChangeType;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RootNodesInChangeSetQuery extends RepositoryQuery<StructuralChangesViewNode> {

	/**
	 * Receives the inaccessible-change count and is passed as the parent when folder nodes are
	 * created; only the second constructor sets it.
	 */
	private StructuralChangesChangeSetNode node;

	private ChangeSetWrapper wrapper;

	private FlowType type;

	private IPathResolver pathResolver;

	private ItemNamespace namespace;

	/**
	 * When true, the progress total grows from 100 to 130 ticks and subcomponent nodes are
	 * appended after the folder nodes.
	 */
	private boolean showSubcomponentNodes;

	public RootNodesInChangeSetQuery(ChangeSetWrapper wrapper, FlowType type, IPathResolver pathResolver, ItemNamespace namespace, IOperationRunner runner, boolean showSubcomponentNodes) {
		super(wrapper.getRepository(), runner);
		this.wrapper = wrapper;
		this.type = type;
		this.pathResolver = pathResolver;
		this.namespace = namespace;
		this.showSubcomponentNodes = showSubcomponentNodes;
	}
	
	public RootNodesInChangeSetQuery(IPathResolver pathResolver, IOperationRunner runner, StructuralChangesChangeSetNode node, boolean showSubcomponentNodes) {
		// Takes the wrapper, flow type and namespace from the node, so the query uses the same
		// values as the node it fills.
		this(node.getWrapper(), node.getType(), pathResolver, node.getNamespace(), runner, showSubcomponentNodes);
		this.node = node;
	}

	@Override
	protected void attachListeners() {
		// do nothing
	}

	@Override
	protected void detachListeners() {
		// do nothing		
	}

	/**
	 * Asks the workspace manager for permission reports on every collected handle within the
	 * component, then removes each item id listed in an inaccessible report from the map, in
	 * place. For example, five handles with one report naming two ids leave three entries.
	 */
	private void removeInaccessibleVersionables(ITeamRepository repo, IComponentHandle component, Map<UUID, IVersionableHandle> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		IVersionablePermissionsReport[] reports = workspaceManager.getPermissions(versionables.values().toArray(new IVersionableHandle[versionables.size()]), component, monitor);
		for (IVersionablePermissionsReport report : reports) {
			if (report.isReportOfInaccessible()) {
				for (Object id : report.getItemsIds()) {
					versionables.remove(id);
				}
			}
		}
	}

	/**
	 * Only changes whose item survived the permission filter contribute their before states and
	 * after state; the HashSet collapses a state that several changes share into one fetch.
	 */
	private Collection<StateId<IVersionable>> getAffectedVersionables(List<?> changes, Map<UUID, IVersionableHandle> versionables) {
		Collection<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
		for (Object change : changes) {
			IChange c = (IChange) change;
			IVersionableHandle handle = c.item();
			if (versionables.containsKey(handle.getItemId())) {
				toFetch.addAll(ChangeSetUtil.getBeforeStates(c));
				toFetch.add(ChangeSetUtil.getAfterState(c));
			}
		}
		return toFetch;
	}

	@Override
	public String getName() {
		return Messages.FoldersInChangeSetQuery_queryName;
	}

	@Override
	protected List<StructuralChangesViewNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// The first 100 ticks are split 25 for permissions, 20 for fetching, 45 for path
		// resolution and 10 for building folder nodes; the extra 30 cover the subcomponent work.
		SubMonitor progress = SubMonitor.convert(monitor, showSubcomponentNodes ? 130 : 100);
		ITeamRepository repo = getRepository();
		IChangeSet changeSet = this.wrapper.getChangeSet();
		List<?> changes = changeSet.changes();
		// Keyed by item id, so several changes to the same item yield one handle; a later change's
		// handle replaces an earlier one.
		Map<UUID, IVersionableHandle> versionables = new HashMap<UUID, IVersionableHandle>();
		for (Object change : changes) {
			IVersionableHandle handle = ((IChange) change).item();
			versionables.put(handle.getItemId(), handle);
		}
		// Counted before filtering so the difference is the number of distinct items removed; for
		// example, 7 before and 5 after records 2.
		int numVersionables = versionables.size();
		removeInaccessibleVersionables(repo, changeSet.getComponent(), versionables, progress.newChild(25));
		node.setInaccessibleChanges(numVersionables - versionables.size());
		// With nothing accessible, the fetch and path resolution are skipped entirely, and so are
		// subcomponent nodes.
		if (versionables.isEmpty()) {
			return Collections.emptyList();
		}
		Collection<StateId<IVersionable>> toFetch = getAffectedVersionables(changes, versionables);
		FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repo, toFetch, progress.newChild(20));
		ConfigurationChange change = ClientConfigurationChangeFactory.createChange(fetched, repo, changeSet);
		List<ChangeFolder> folders = ChangeFolder.computeChanges(change.getChanges());
		// Remove folders whose file changes would all be skipped
		for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
			ChangeFolder changeFolder = (ChangeFolder) iterator.next();
			// A folder with folder changes is always kept
			if (changeFolder.getFolderChanges().isEmpty()) {
				// The flag stays true when every file change would be skipped, or when the folder
				// has no file changes at all, and the folder is then dropped.
				boolean shouldSkipAllChildren = true;
				for (FileChange fileChange : changeFolder.getChanges()) {
					if (!FilesInFolderQuery.shouldSkipFile(fileChange)) {
						shouldSkipAllChildren = false;
						break;
					}
				}
				if (shouldSkipAllChildren) {
					iterator.remove();
				}
			}
		}
		// Resolve the paths of the change
		ResolvedConfigurationChangePaths paths = ResolvedConfigurationChangePaths.resolve(pathResolver, change, true, true, progress.newChild(45));
		// Sized for the folder nodes; any subcomponent nodes are added after them.
		List<StructuralChangesViewNode> result = new ArrayList<StructuralChangesViewNode>(folders.size());
		result.addAll(StructuralChangesViewFolderNode.createListFrom(namespace, node, folders, paths, type, progress.newChild(10)));
		// Collect the subcomponent changes
		if (showSubcomponentNodes) {
			// Resets the remaining budget to exactly the three 10-tick children used below.
			progress.setWorkRemaining(30);

			try {
				FileChange subComponentInfoChange = SubComponentUtil.getSubComponentInfoFile(change.getChanges());
				if (subComponentInfoChange != null) {

					Map<UUID, IComponentHandle> beforeSubCompIds = extractComponentHandles(repo, subComponentInfoChange.getInitial(), progress.newChild(10));
					Map<UUID, IComponentHandle> afterSubCompIds = extractComponentHandles(repo, subComponentInfoChange.getFinal(), progress.newChild(10));
					// Added and removed are set differences by id: for before {A, B} and after {B,
					// C}, added is {C} and removed is {A}, and B produces no node.
					Map<UUID, IComponentHandle> subCompsAdded = new HashMap<UUID, IComponentHandle>(afterSubCompIds);
					subCompsAdded.keySet().removeAll(beforeSubCompIds.keySet());
					Map<UUID, IComponentHandle> subCompsRemoved = new HashMap<UUID, IComponentHandle>(beforeSubCompIds);
					subCompsRemoved.keySet().removeAll(afterSubCompIds.keySet());

					Map<UUID, IComponent> fetchedComponents = new HashMap<UUID, IComponent>();
					List<IComponentHandle> handlesToFetch = new ArrayList<IComponentHandle>();
					handlesToFetch.addAll(subCompsAdded.values());
					handlesToFetch.addAll(subCompsRemoved.values());

					// Uses a permission-aware fetch, so a component the user cannot read is
					// missing from fetchedComponents, and its node receives null as the component
					// alongside the handle.
					IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(handlesToFetch, 0, progress.newChild(10));
					for (Object o : fetchResult.getRetrievedItems()) {
						if (o instanceof IComponent) {
							IComponent component = (IComponent) o;
							fetchedComponents.put(component.getItemId(), component);
						}
					}
					// One variable is reused for both loops, switched to Removal before the
					// second.
					ChangeType changeType = ChangeType.Addition;
					for (Map.Entry<UUID, IComponentHandle> entry : subCompsAdded.entrySet()) {
						IComponent component = fetchedComponents.get(entry.getKey());
						result.add(new StructuralChangesSubcomponentNode(repo, entry.getValue(), component, changeType, subComponentInfoChange));
					}
					changeType = ChangeType.Removal;
					for (Map.Entry<UUID, IComponentHandle> entry : subCompsRemoved.entrySet()) {
						IComponent component = fetchedComponents.get(entry.getKey());
						result.add(new StructuralChangesSubcomponentNode(repo, entry.getValue(), component, changeType, subComponentInfoChange));
					}
				}
			} catch (IOException e) {
				// A failure to read the info file is only logged, and the folder nodes already in
				// the result are still returned.
				StatusUtil.log(this, e);
			} finally {
				// Runs whether the info file is present, absent or unreadable.
				progress.worked(30);
			}
		}
		return result;
	}

	/**
	 * Parses component ids from a file state into handles keyed by UUID. A null repository or file
	 * state gives an empty map, so an absent side of the info file reads as having no
	 * subcomponents.
	 */
	private Map<UUID, IComponentHandle> extractComponentHandles(ITeamRepository repo, FileState fileState, IProgressMonitor monitor) throws IOException {
		Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (repo != null && fileState != null) {
			List<String> componentIds = SubComponentUtil.extractComponentItemIds(fileState, progress.newChild(100));
			for (String compId : componentIds) {
				try {
					// An id that fails to parse or to become a handle is skipped, and the other
					// ids are still processed.
					UUID uuid = UUID.valueOf(compId);
					result.put(uuid, (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, uuid, null));
				} catch (Exception e) {
					//Just don't add it in the list and continue with the other ids
				}
			}
		}
		// Completes the monitor even when nothing was extracted.
		progress.done();
		return result;
	}
}
