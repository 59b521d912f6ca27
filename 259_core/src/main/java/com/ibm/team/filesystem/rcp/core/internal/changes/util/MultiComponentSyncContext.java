/*
 * Holds the sync model, repository and change input shared by the per-component contexts, and
 * caches custom change sets for a compare input. refreshCustomChanges fills a map keyed by
 * component item id. Until it succeeds, both getCustomChanges methods return empty lists. Each map
 * value is a two-slot array: slot 0 is read for outgoing, slot 1 for the other direction.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MultiComponentSyncContext implements IMultiComponentSyncContext {
	ComponentSyncModel model;
	public ITeamRepository repo;
	ChangeInput input;
	/**
	 * Null until refreshCustomChanges runs with a repository and a compare input that uses a
	 * custom query. Each value has exactly two lists, indexed 0 for outgoing and 1 otherwise.
	 */
	HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent;
	
	public MultiComponentSyncContext(IComponentSyncModel model, ITeamRepository repo, ChangeInput input) {
		// The cast means a model that is not a ComponentSyncModel fails here with
		// ClassCastException.
		this.model = (ComponentSyncModel)model;
		this.repo = repo;
		this.input = input;
	}

	public IComponentSyncContext[] getComponentSyncContexts() {
		return model.getComponentSyncContexts();
	}
	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}
	public ChangeInput getChangeInput() {
		return input;
	}
	public ITeamRepository teamRepository() {
		return repo;
	}

	public void refreshCustomChanges(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = ModelUtil.monitorFor(monitor);
		try {
			monitor.beginTask(Messages.MultiComponentSyncContext_0, 100);
			// The check sits inside the try, so monitor.done() still runs when the
			// IllegalStateException is thrown.
			if (! (input instanceof CompareInput)) {
				throw new IllegalStateException("Only Compare Input supports custom change sets"); //$NON-NLS-1$
			}
			CompareInput compareInput = (CompareInput)input;
			// Returning early leaves any map from an earlier refresh in place, so previous custom
			// changes remain visible.
			if (repo == null || !compareInput.useCustomQuery()) {
				return;
			}
			// All 100 units go to the sub monitor; if the call throws, the field keeps its old
			// value.
			customChangeSetsPerComponent = ComponentBaselineSetUtil.customChangeSetsPerComponent(compareInput, repo, new SubProgressMonitor(monitor, 100));
		} finally {
			monitor.done();
		}
	}
	public List<IChangeSetHandle> getCustomChanges(IComponentHandle component, boolean outgoing) throws TeamRepositoryException {
		// Reading the field once into a local keeps the null check and the lookup on the same map,
		// even if a refresh replaces the field meanwhile.
		HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent = this.customChangeSetsPerComponent;
		
		List[] value = customChangeSetsPerComponent != null ? customChangeSetsPerComponent.get(component.getItemId()) : null;
		// For example, outgoing true reads slot 0; a component with no entry, or no map at all,
		// yields the empty list.
		return value != null ? value[outgoing ? 0 : 1] : Collections.EMPTY_LIST;
	}

	List<IChangeSetHandle> getCustomChanges() {
		HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent = this.customChangeSetsPerComponent;
		if (customChangeSetsPerComponent == null) return Collections.EMPTY_LIST;
		
		List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>();
		// Concatenates both directions of every component in map iteration order; addAll does not
		// remove duplicates.
		for (List[] value : customChangeSetsPerComponent.values()) {
			result.addAll(value[0]);
			result.addAll(value[1]);
		}
		return result;
	}

}
