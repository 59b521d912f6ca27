/*
 * Wraps one ComponentSyncModel, repository and ChangeInput so callers can reach the per-component
 * sync contexts, and keeps a lazily filled table of custom-query change sets per component.
 * refreshCustomChanges fills that table from a CompareInput; the two getCustomChanges methods only
 * read it, returning empty lists until a refresh has stored something.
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

	/**
	 * Cast from the interface in the constructor, so any IComponentSyncModel that is not a
	 * ComponentSyncModel fails with ClassCastException there.
	 */
	ComponentSyncModel model;
	ITeamRepository repo;
	ChangeInput input;

	/**
	 * Keyed by component item id; each array holds two lists, index 0 for outgoing and index 1 for
	 * incoming change sets, as getCustomChanges reads them. Null until the first refresh stores a
	 * result.
	 */
	HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent;
	
	public MultiComponentSyncContext(IComponentSyncModel model, ITeamRepository repo, ChangeInput input) {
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
			// The type check sits inside the try, so done() still runs when the
			// IllegalStateException is thrown.
			monitor.beginTask(Messages.MultiComponentSyncContext_0, 100);
			if (!(input instanceof CompareInput)) {
				throw new IllegalStateException("Only Compare Input supports custom change sets"); //$NON-NLS-1$
			}
			CompareInput input = (CompareInput)this.input;
			// Returning here leaves any earlier table in place; it is not cleared when custom
			// queries are off or there is no repository.
			if (repo == null || !input.useCustomQuery()) {
				return;
			}
			this.customChangeSetsPerComponent = ComponentBaselineSetUtil.customChangeSetsPerComponent(input, repo,
					new SubProgressMonitor(monitor, 100));
	   } finally {
		   monitor.done();
	   }
	}

	public List<IChangeSetHandle> getCustomChanges(IComponentHandle component, boolean outgoing) throws TeamRepositoryException {
		// Read the field once into a local so a concurrent refresh cannot swap the table between
		// the null check and the lookup.
		HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent = this.customChangeSetsPerComponent;
		List[] value = customChangeSetsPerComponent != null ? customChangeSetsPerComponent.get(component.getItemId()) : null;
		// A component with no entry, or no table at all, yields the shared immutable empty list.
		return value != null ? value[outgoing ? 0 : 1] : Collections.EMPTY_LIST;
	}
	
	List<IChangeSetHandle> getCustomChanges() {
		HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent = this.customChangeSetsPerComponent;
		if (customChangeSetsPerComponent == null) {
			return Collections.EMPTY_LIST;
		}
		List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>();
		// Flattens both directions of every component into one new list, outgoing entries before
		// incoming for each component; map iteration order is unspecified.
		for (List[] value:customChangeSetsPerComponent.values()) {
			result.addAll(value[0]);
			result.addAll(value[1]);
		}
		return result;
	}

}
