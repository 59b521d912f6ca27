/*
 * Decides which change set each pending configuration op should be committed into, then commits
 * them all in one batch. Callers queue ops with toCommit, which picks a target through
 * getBestChangeSet. A single call to commit then creates any new change sets that are needed and
 * sends everything to the workspace. Open change sets and the current change set are looked up
 * lazily per component and cached for the life of the object, while each commit clears the queued
 * ops.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ChangeSetChooser {

	private final IWorkspaceConnection workspace;
	private final Collection<IAuditable> determinants;
	/**
	 * Maps a component item id to a second map, from versionable item id to the active change set
	 * that already changes that item. init fills it once per component.
	 */
	private HashMap<UUID, HashMap<UUID, IChangeSetHandle>> openChangeSets;
	private HashMap<UUID, IChangeSetHandle> defaultCS;
	private HashMap<UUID, IChangeSetHandle> changeSetsToCommit;
	private HashMap<UUID, List<IConfigurationOp>> changesToCommit;
	private HashMap<UUID, String> changeSetComments;
	/**
	 * Holds ops that found no target change set, grouped by component item id. commit turns each
	 * group into one new change set.
	 */
	private HashMap<UUID, List<IConfigurationOp>> newChangesToCommit;

	public ChangeSetChooser(IWorkspaceConnection workspace, Collection<IAuditable> determinants) {
		super();
		this.workspace = workspace;
		if (determinants == null)
			this.determinants = new ArrayList<IAuditable>();
		else
			this.determinants = determinants;
		changeSetsToCommit = new HashMap<UUID, IChangeSetHandle>();
		changesToCommit =  new HashMap<UUID, List<IConfigurationOp>>();
		changeSetComments = new HashMap<UUID, String>();
		newChangesToCommit = new HashMap<UUID, List<IConfigurationOp>>();
		openChangeSets = new HashMap<UUID, HashMap<UUID, IChangeSetHandle>>();
		defaultCS = new HashMap<UUID, IChangeSetHandle>();
	}

	/**
	 * Does its lookups only on the first call for a component, so change sets opened or closed
	 * later in the workspace are not seen by this chooser.
	 */
	private void init(IComponentHandle component, IProgressMonitor progress) throws TeamRepositoryException {
		HashMap<UUID, IChangeSetHandle> openChangeSetsForComponent = openChangeSets.get(component.getItemId());
		if(openChangeSetsForComponent == null){
			openChangeSetsForComponent = getOpenChangeSets(component, progress);
			openChangeSets.put(component.getItemId(), openChangeSetsForComponent);
			defaultCS.put(component.getItemId(), workspace.getCurrentChangeSet(component));
		}
	}

	/**
	 * If two active change sets change the same item, the item maps to the one that comes later in
	 * the fetched list, because put overwrites.
	 */
	private HashMap<UUID, IChangeSetHandle> getOpenChangeSets(IComponentHandle component, IProgressMonitor progress) throws TeamRepositoryException {
		HashMap<UUID, IChangeSetHandle> result = new HashMap<UUID, IChangeSetHandle>();
		List activeCS = workspace.activeChangeSets(component);
		if(!activeCS.isEmpty()){
			List<IChangeSet> changeSets = workspace.teamRepository().itemManager().fetchCompleteItems(activeCS, 0, progress);
			// The fetched change sets are added to determinants, which is the caller's own
			// collection when a non-null one was passed in.
			determinants.addAll(changeSets);
			for(IChangeSet changeSet : changeSets){
				for (IChange change : changeSet.changes()) {
					result.put(change.item().getItemId(), changeSet);
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Uses the preferred change set if it is non-null. Otherwise it uses the active change set
	 * that already touches the item, and failing that the component's current change set, which
	 * may be null.
	 */
	public IChangeSetHandle getBestChangeSet(IComponentHandle component, IVersionableHandle changedItem, IChangeSetHandle preferredChangeSet, IProgressMonitor progress) throws TeamRepositoryException {
		IChangeSetHandle result = preferredChangeSet;
		if(result == null){
			init(component, progress);
			result = openChangeSets.get(component.getItemId()).get(changedItem.getItemId());
			if(result == null){
				result =  defaultCS.get(component.getItemId());
			}
		}
		return result;
	}

	public void toCommit(IComponentHandle component, IVersionableHandle versionable, IConfigurationOp op, IChangeSetHandle preferredChangeSet,
			String newChangeSetComment,
			IProgressMonitor progress) throws TeamRepositoryException {
		IChangeSetHandle bestChangeSet = getBestChangeSet(component, versionable, preferredChangeSet, progress);
		List<IConfigurationOp> configurationOps;
		if (bestChangeSet != null) {
			UUID key = bestChangeSet.getItemId();
			changeSetsToCommit.put(key, bestChangeSet);
			configurationOps = changesToCommit.get(key);
			if(configurationOps == null){
				configurationOps = new ArrayList<IConfigurationOp>();
				changesToCommit.put(key, configurationOps);
			}
		} else {
			// Only non-null comments are kept, and a later comment for the same component replaces
			// an earlier one.
			if(newChangeSetComment != null){
				changeSetComments.put(component.getItemId(), newChangeSetComment);
			}
			configurationOps = newChangesToCommit.get(component.getItemId());
			if(configurationOps == null){
				configurationOps = new ArrayList<IConfigurationOp>();
				newChangesToCommit.put(component.getItemId(), configurationOps);
			}
		}
		configurationOps.add(op);
	}

	public IUpdateReport commit(IProgressMonitor monitor) throws TeamRepositoryException {
		// Allots ten units per new change set plus 100 for the commit, so two components that need
		// new change sets give a total of 120.
		SubMonitor progress = SubMonitor.convert(monitor, 10*newChangesToCommit.size() + 100);
		for (Entry<UUID, List<IConfigurationOp>> entry : newChangesToCommit.entrySet()) {
			String csComment = changeSetComments.get(entry.getKey());
			if(csComment == null)
				csComment = "";
			IChangeSetHandle cs = workspace.createChangeSet((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(entry.getKey(), null), csComment, true, progress.newChild(10));
			changeSetsToCommit.put(cs.getItemId(), cs);
			changesToCommit.put(cs.getItemId(), entry.getValue());
		}
		newChangesToCommit.clear();
		changeSetComments.clear();
		// changeSets and ops are filled in the same loop, so index i in one list pairs with index
		// i in the other.
		ArrayList<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>(changesToCommit.size());
		List<Collection<? extends IConfigurationOp>> ops = new ArrayList<Collection<? extends IConfigurationOp>>(changesToCommit.size());
		for (Entry<UUID, List<IConfigurationOp>> entry : changesToCommit.entrySet()) {
			IChangeSetHandle cs = changeSetsToCommit.get(entry.getKey());
			changeSets.add(cs);
			ops.add(entry.getValue());
		}
		// The queues are emptied before the workspace commit call, so if that commit fails, the
		// ops are no longer queued for a retry.
		changeSetsToCommit.clear();
		changesToCommit.clear();
		return workspace.commit(changeSets, ops, progress.newChild(100));
	}
}
