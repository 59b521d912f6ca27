/*
 * Collects the work items, change sets, streams, workspaces, snapshots and baselines that a
 * change-set search editor works on, each grouped by repository and then by item UUID, plus a set
 * of snapshot providers and a view mode. Callers build an input from existing maps, then grow or
 * shrink it through the add and remove methods, which all use the same get-or-create-inner-map
 * pattern. The getters hand out the live maps, so whatever reads them sees later changes. Two
 * inputs count as equal when they name the same item ids under the same repositories and have
 * equal provider sets, whatever handle objects sit behind those ids.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class LocateChangeSetsEditorInput implements IEditorInput {
	
	/**
	 * Values accepted for the search-target view mode; the constructor replaces any other value
	 * with the default.
	 */
	public static final int SEARCH_TARGETS_VIEW_MODE_FLAT = 0;
	public static final int SEARCH_TARGETS_VIEW_MODE_HIERARCHY = 1;
	
	/**
	 * Each map below goes repository -> (item UUID -> handle). Because entries are keyed by
	 * getItemId(), adding a second handle with the same id replaces the first one.
	 */
	private Map<ITeamRepository, Map<UUID, IWorkItemHandle>> fWorkItems = new HashMap<ITeamRepository, Map<UUID, IWorkItemHandle>>();
	private Map<ITeamRepository, Map<UUID, IChangeSetHandle>> fChangeSets = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
	/**
	 * Set here and then set again in the constructor, so an instance always ends up with one of
	 * the two known modes.
	 */
	private int fSearchTargetViewMode = getDefaultViewMode();
	private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> fStreams = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
	private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> fWorkspaces = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
	private Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> fSnapshots = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
	private Map<ITeamRepository, Map<UUID, IBaselineHandle>> fBaselines = new HashMap<ITeamRepository, Map<UUID, IBaselineHandle>>();
	private Set<ISnapshotProvider> fSearchTargetProviders = new HashSet<ISnapshotProvider>();
	
	/**
	 * Convenience form with no snapshot providers; passing null leaves the provider set empty.
	 */
	public LocateChangeSetsEditorInput(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItems,
									   Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSets,
									   Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> streams,
									   Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspaces,
									   Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshots,
									   Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselines,
									   int searchTargetViewMode) {
		this(workItems, changeSets, streams, workspaces, snapshots, baselines, null, searchTargetViewMode);
	}

	public LocateChangeSetsEditorInput(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItems,
									   Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSets,
									   Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> streams,
									   Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspaces,
									   Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshots,
									   Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselines,
									   Set<ISnapshotProvider> searchTargetProviders,
									   int searchTargetViewMode) {
		
		// Each argument may be null, which leaves that category empty. putAll copies only the
		// outer repository keys; the inner per-repository maps are stored as they are, so later
		// add and remove calls change the caller's inner maps too.
		if (workItems != null) {
			fWorkItems.putAll(workItems);
		}
		if (changeSets != null) {
			fChangeSets.putAll(changeSets);
		}
		if (streams != null) {
			fStreams.putAll(streams);
		}
		if (workspaces != null) {
			fWorkspaces.putAll(workspaces);
		}
		if (snapshots != null) {
			fSnapshots.putAll(snapshots);
		}
		if (baselines != null) {
			fBaselines.putAll(baselines);
		}
		if (searchTargetProviders != null) {
			fSearchTargetProviders.addAll(searchTargetProviders);
		}
		// Checks the mode against the known constants. For example, a value of 5 falls through to
		// the else branch and the input ends up in flat mode (0).
		if (searchTargetViewMode == LocateChangeSetsEditorInput.SEARCH_TARGETS_VIEW_MODE_FLAT || searchTargetViewMode == LocateChangeSetsEditorInput.SEARCH_TARGETS_VIEW_MODE_HIERARCHY) {
			fSearchTargetViewMode = searchTargetViewMode;		
		} else {
			fSearchTargetViewMode = getDefaultViewMode();
		}
	}
	
	/**
	 * Flat mode is the default both for the field initializer and for rejected constructor
	 * arguments.
	 */
	public static int getDefaultViewMode() {
		return LocateChangeSetsEditorInput.SEARCH_TARGETS_VIEW_MODE_FLAT;
	}
	
	/**
	 * Returns the internal map itself, not a copy, so changes made through it affect this input's
	 * equals and hashCode.
	 */
	public Map<ITeamRepository, Map<UUID, IWorkItemHandle>> getWorkItems() {
		return fWorkItems;
	}
	
	/**
	 * Null repository or null work item is ignored. If the repository has no inner map yet, a new
	 * one with initial capacity 1 is made. Putting it back under repo on every call is harmless
	 * when the map already existed.
	 */
	public void addWorkItem(ITeamRepository repo, IWorkItemHandle workItem) {
		if (repo != null && workItem != null) {
			Map<UUID, IWorkItemHandle> currentWorkItems = null;
			if (fWorkItems.containsKey(repo)) {
				currentWorkItems = fWorkItems.get(repo);
			}
			if (currentWorkItems == null) {
				currentWorkItems = new HashMap<UUID, IWorkItemHandle>(1);
			}
			currentWorkItems.put(workItem.getItemId(), workItem);
			fWorkItems.put(repo, currentWorkItems);
		}
	}
	
	/**
	 * Unlike the workspace, snapshot and baseline removers, this keeps the repository entry even
	 * when its inner map becomes empty, and workItemsEqual still counts that repository key.
	 * workItem must be non-null whenever repo has an entry, because getItemId() is called on it.
	 */
	public void removeWorkItem(ITeamRepository repo, IWorkItemHandle workItem) {
		Map<UUID, IWorkItemHandle> currentWorkItems = null;
		if (fWorkItems.containsKey(repo)) {
			currentWorkItems = fWorkItems.get(repo);
		}
		if (currentWorkItems != null) {
			currentWorkItems.remove(workItem.getItemId());
		}
	}
	
	/**
	 * Compares only structure and ids. The repository key sets must match, then each repository's
	 * UUID key sets must match; the handle values are never compared.
	 */
	private boolean workItemsEqual(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> map1, Map<ITeamRepository, Map<UUID, IWorkItemHandle>> map2) {
		if (map1.size() != map2.size()) {
			return false;
		}
		if (!map1.keySet().equals(map2.keySet())) {
			return false;
		}
		for (Iterator iterator = map1.keySet().iterator(); iterator.hasNext();) {
			ITeamRepository repo = (ITeamRepository)iterator.next();
			Set<UUID> map1UUIDs = map1.get(repo).keySet();
			Set<UUID> map2UUIDs = map2.get(repo).keySet();
			if (map1UUIDs.size() != map2UUIDs.size()) {
				return false;
			}
			if (!map1UUIDs.equals(map2UUIDs)) {
				return false;
			}
		}
		return true;
	}
	
	public Map<ITeamRepository, Map<UUID, IChangeSetHandle>> getChangeSets() {
		return fChangeSets;
	}
	
	/**
	 * Same pattern as addWorkItem: null arguments are ignored, and an existing entry with the same
	 * item id is overwritten.
	 */
	public void addChangeSet(ITeamRepository repo, IChangeSetHandle changeSet) {
		if (repo != null && changeSet != null) {
			Map<UUID, IChangeSetHandle> currentChangeSets = null;
			if (fChangeSets.containsKey(repo)) {
				currentChangeSets = fChangeSets.get(repo);
			}
			if (currentChangeSets == null) {
				currentChangeSets = new HashMap<UUID, IChangeSetHandle>(1);
			}
			currentChangeSets.put(changeSet.getItemId(), changeSet);
			fChangeSets.put(repo, currentChangeSets);
		}
	}
	
	/**
	 * Leaves an empty inner map behind when the last change set of a repository is removed, so
	 * that repository still takes part in changeSetsEqual.
	 */
	public void removeChangeSets(ITeamRepository repo, IChangeSetHandle changeSet) {
		Map<UUID, IChangeSetHandle> currentChangeSets = null;
		if (fChangeSets.containsKey(repo)) {
			currentChangeSets = fChangeSets.get(repo);
		}
		if (currentChangeSets != null) {
			currentChangeSets.remove(changeSet.getItemId());
		}
	}
	
	/**
	 * Same id-only comparison as workItemsEqual, applied to change sets.
	 */
	private boolean changeSetsEqual(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> map1, Map<ITeamRepository, Map<UUID, IChangeSetHandle>> map2) {
		if (map1.size() != map2.size()) {
			return false;
		}
		if (!map1.keySet().equals(map2.keySet())) {
			return false;
		}
		for (Iterator iterator = map1.keySet().iterator(); iterator.hasNext();) {
			ITeamRepository repo = (ITeamRepository)iterator.next();
			Set<UUID> map1UUIDs = map1.get(repo).keySet();
			Set<UUID> map2UUIDs = map2.get(repo).keySet();
			if (map1UUIDs.size() != map2UUIDs.size()) {
				return false;
			}
			if (!map1UUIDs.equals(map2UUIDs)) {
				return false;
			}
		}
		return true;
	}
	
	public Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getStreams() {
		return fStreams;
	}
	
	/**
	 * Streams are stored as workspace handles, so they share the workspace helpers but live in
	 * their own map.
	 */
	public void addStream(ITeamRepository repo, IWorkspaceHandle stream) {
		addWorkspace(fStreams, repo, stream);
	}
	
	public void removeStream(ITeamRepository repo, IWorkspaceHandle stream) {
		removeWorkspace(fStreams, repo, stream);
	}
	
	public Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getWorkspaces() {
		return fWorkspaces;
	}
	
	public void addRepositoryWorkspace(ITeamRepository repo, IWorkspaceHandle workspace) {
		addWorkspace(fWorkspaces, repo, workspace);
	}
	
	public void removeRepositoryWorkspace(ITeamRepository repo, IWorkspaceHandle workspace) {
		removeWorkspace(fWorkspaces, repo, workspace);
	}

	/**
	 * Shared by streams and repository workspaces. The caller picks the target map, so the same
	 * handle can be recorded as a stream in one call and as a workspace in another without
	 * clashing.
	 */
	private void addWorkspace(Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspaces, ITeamRepository repo, IWorkspaceHandle workspace) {
		if (repo != null && workspace != null) {
			Map<UUID, IWorkspaceHandle> currentWorkspaces = null;
			if (workspaces.containsKey(repo)) {
				currentWorkspaces = workspaces.get(repo);
			}
			if (currentWorkspaces == null) {
				currentWorkspaces = new HashMap<UUID, IWorkspaceHandle>(1);
			}
			currentWorkspaces.put(workspace.getItemId(), workspace);
			workspaces.put(repo, currentWorkspaces);
		}
	}

	/**
	 * Drops the repository key once its last workspace is gone, so an input emptied by removals
	 * compares equal to one that never had that repository. The workspace must be non-null
	 * whenever repo is present.
	 */
	private void removeWorkspace(Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspaces, ITeamRepository repo, IWorkspaceHandle workspace) {
		Map<UUID, IWorkspaceHandle> currentWorkspaces = null;
		if (workspaces.containsKey(repo)) {
			currentWorkspaces = workspaces.get(repo);
		}
		if (currentWorkspaces != null) {
			currentWorkspaces.remove(workspace.getItemId());
			if (currentWorkspaces.size() == 0) {
				workspaces.remove(repo);
			}
		}
	}
	
	/**
	 * Used for both streams and workspaces in equals.
	 */
	private boolean workspacesEqual(Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> map1, Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> map2) {
		if (map1.size() != map2.size()) {
			return false;
		}
		if (!map1.keySet().equals(map2.keySet())) {
			return false;
		}
		for (Iterator iterator = map1.keySet().iterator(); iterator.hasNext();) {
			ITeamRepository repo = (ITeamRepository)iterator.next();
			Set<UUID> map1UUIDs = map1.get(repo).keySet();
			Set<UUID> map2UUIDs = map2.get(repo).keySet();
			if (map1UUIDs.size() != map2UUIDs.size()) {
				return false;
			}
			if (!map1UUIDs.equals(map2UUIDs)) {
				return false;
			}
		}
		return true;
	}
	
	public Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshots() {
		return fSnapshots;
	}
	
	/**
	 * Null-tolerant add, keyed by the snapshot's item id.
	 */
	public void addSnapshot(ITeamRepository repo, IBaselineSetHandle snapshot) {
		if (repo != null && snapshot != null) {
			Map<UUID, IBaselineSetHandle> currentSnapshots = null;
			if (fSnapshots.containsKey(repo)) {
				currentSnapshots = fSnapshots.get(repo);
			}
			if (currentSnapshots == null) {
				currentSnapshots = new HashMap<UUID, IBaselineSetHandle>(1);
			}
			currentSnapshots.put(snapshot.getItemId(), snapshot);
			fSnapshots.put(repo, currentSnapshots);
		}
	}
	
	/**
	 * Like removeWorkspace, prunes the repository entry when its snapshot map becomes empty.
	 */
	public void removeSnapshot(ITeamRepository repo, IBaselineSetHandle snapshot) {
		Map<UUID, IBaselineSetHandle> currentSnapshots = null;
		if (fSnapshots.containsKey(repo)) {
			currentSnapshots = fSnapshots.get(repo);
		}
		if (currentSnapshots != null) {
			currentSnapshots.remove(snapshot.getItemId());
			if (currentSnapshots.size() == 0) {
				fSnapshots.remove(repo);
			}
		}
	}
	
	/**
	 * Id-only comparison for snapshot maps.
	 */
	private boolean snapshotsEqual(Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> map1, Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> map2) {
		if (map1.size() != map2.size()) {
			return false;
		}
		if (!map1.keySet().equals(map2.keySet())) {
			return false;
		}
		for (Iterator iterator = map1.keySet().iterator(); iterator.hasNext();) {
			ITeamRepository repo = (ITeamRepository)iterator.next();
			Set<UUID> map1UUIDs = map1.get(repo).keySet();
			Set<UUID> map2UUIDs = map2.get(repo).keySet();
			if (map1UUIDs.size() != map2UUIDs.size()) {
				return false;
			}
			if (!map1UUIDs.equals(map2UUIDs)) {
				return false;
			}
		}
		return true;
	}
	
	public Map<ITeamRepository, Map<UUID, IBaselineHandle>> getBaselines() {
		return fBaselines;
	}
	
	/**
	 * Null-tolerant add, keyed by the baseline's item id.
	 */
	public void addBaseline(ITeamRepository repo, IBaselineHandle baseline) {
		if (repo != null && baseline != null) {
			Map<UUID, IBaselineHandle> currentBaselines = null;
			if (fBaselines.containsKey(repo)) {
				currentBaselines = fBaselines.get(repo);
			}
			if (currentBaselines == null) {
				currentBaselines = new HashMap<UUID, IBaselineHandle>(1);
			}
			currentBaselines.put(baseline.getItemId(), baseline);
			fBaselines.put(repo, currentBaselines);
		}
	}
	
	/**
	 * Prunes the repository entry when its last baseline is removed.
	 */
	public void removeBaseline(ITeamRepository repo, IBaselineHandle baseline) {
		Map<UUID, IBaselineHandle> currentBaselines = null;
		if (fBaselines.containsKey(repo)) {
			currentBaselines = fBaselines.get(repo);
		}
		if (currentBaselines != null) {
			currentBaselines.remove(baseline.getItemId());
			if (currentBaselines.size() == 0) {
				fBaselines.remove(repo);
			}
		}
	}
	
	/**
	 * Id-only comparison for baseline maps.
	 */
	private boolean baselinesEqual(Map<ITeamRepository, Map<UUID, IBaselineHandle>> map1, Map<ITeamRepository, Map<UUID, IBaselineHandle>> map2) {
		if (map1.size() != map2.size()) {
			return false;
		}
		if (!map1.keySet().equals(map2.keySet())) {
			return false;
		}
		for (Iterator iterator = map1.keySet().iterator(); iterator.hasNext();) {
			ITeamRepository repo = (ITeamRepository)iterator.next();
			Set<UUID> map1UUIDs = map1.get(repo).keySet();
			Set<UUID> map2UUIDs = map2.get(repo).keySet();
			if (map1UUIDs.size() != map2UUIDs.size()) {
				return false;
			}
			if (!map1UUIDs.equals(map2UUIDs)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Live set; providers are compared with Set.equals in equals, so their own equals decides
	 * membership.
	 */
	public Set<ISnapshotProvider> getSearchTargetProviders() {
		return fSearchTargetProviders;
	}
	
	public int getSearchTargetViewMode() {
		return fSearchTargetViewMode;
	}
	
	/**
	 * Combines the seven collections with the usual multiply-by-31 scheme; the view mode is left
	 * out, as it is in equals. With all collections empty each step adds 0, giving 31^7, which
	 * overflows int to 1742810335.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((fWorkItems == null) ? 0 : fWorkItems.hashCode());
		result = PRIME * result + ((fChangeSets == null) ? 0 : fChangeSets.hashCode());
		result = PRIME * result + ((fStreams == null) ? 0 : fStreams.hashCode());
		result = PRIME * result + ((fWorkspaces == null) ? 0 : fWorkspaces.hashCode());
		result = PRIME * result + ((fSnapshots == null) ? 0 : fSnapshots.hashCode());
		result = PRIME * result + ((fBaselines == null) ? 0 : fBaselines.hashCode());
		result = PRIME * result + ((fSearchTargetProviders == null) ? 0 : fSearchTargetProviders.hashCode());
		return result;
	}

	/**
	 * The view mode is not compared, so two inputs that differ only in flat versus hierarchy mode
	 * count as equal. Checks run in a fixed order and the method returns false at the first
	 * category that differs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LocateChangeSetsEditorInput)) {
			return false;
		}
		LocateChangeSetsEditorInput input = (LocateChangeSetsEditorInput)obj;
		if (!workItemsEqual(fWorkItems, input.getWorkItems())) {
			return false;
		}
		if (!changeSetsEqual(fChangeSets, input.getChangeSets())) {
			return false;
		}
		// Streams and workspaces are compared separately, each against the matching map of the
		// other input.
		if (!workspacesEqual(fStreams, input.getStreams())) {
			return false;
		}
		if (!workspacesEqual(fWorkspaces, input.getWorkspaces())) {
			return false;
		}
		if (!snapshotsEqual(fSnapshots, input.getSnapshots())) {
			return false;
		}
		if (!baselinesEqual(fBaselines, input.getBaselines())) {
			return false;
		}
		if (!fSearchTargetProviders.equals(input.getSearchTargetProviders())) {
			return false;
		}
		return true;
	}

	/**
	 * The input is not backed by a resource that can disappear, so it always reports that it
	 * exists.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImagePool.LOCATE_CHANGE_SETS; 
	}

	public String getName() {
		return Messages.LocateChangeSetsEditorInput_EditorInputName; 
	}

	/**
	 * Returning null means the workbench has nothing to save for this input, so it is not restored
	 * across sessions.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * The tooltip reuses the localized editor name.
	 */
	public String getToolTipText() {
		return getName();
	}

	/**
	 * No adapters are offered: null is returned for every requested type.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}
}
