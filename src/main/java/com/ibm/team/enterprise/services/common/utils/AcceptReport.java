/*
 * Collects the outcome of an accept operation: components added and removed, change sets accepted
 * and discarded, one baseline per component and an optional snapshot. Code in the same package
 * fills it through the package-private methods, and callers read it back through the public
 * getters, each of which copies the contents into a new array.
 */
package com.ibm.team.enterprise.services.common.utils;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AcceptReport {

	private Collection<IComponentHandle> fComponentAdds = new ArrayList<IComponentHandle>();
	private Collection<IComponentHandle> fComponentRemovals = new ArrayList<IComponentHandle>();
	private List<IChangeSetHandle> fAcceptChangeSets = new ArrayList<IChangeSetHandle>();
	private List<IChangeSetHandle> fDiscardChangeSets = new ArrayList<IChangeSetHandle>();
	/**
	 * Keyed by the component's item ID, so at most one baseline is kept per component and a later
	 * addComponentBaseline for the same component replaces the earlier one.
	 */
	private HashMap<UUID, IItemHandle> fComponentBaselines = new HashMap<UUID, IItemHandle>();
	/**
	 * Null until addSnapshot is called; a later call replaces it.
	 */
	private IBaselineSet fSnapshot;

	public IComponentHandle[] getComponentAdds() {
		return fComponentAdds.toArray(new IComponentHandle[fComponentAdds.size()]);
	}

	public IChangeSetHandle[] getAcceptChangeSets() {
		return fAcceptChangeSets.toArray(new IChangeSetHandle[fAcceptChangeSets.size()]);
	}

	public IBaselineHandle[] getComponentBaselines() {
		// Order follows HashMap iteration, not the order baselines were added.
		return fComponentBaselines.values().toArray(new IBaselineHandle[fComponentBaselines.size()]);
	}

	public IBaselineSet getSnapshot() {
		return fSnapshot;
	}

	public IBaselineHandle getBaselineForComponent(IComponentHandle componentHandle) {
		// Looks up by item ID, so any handle to the same component matches; returns null when no
		// baseline was recorded for it.
		return (IBaselineHandle)fComponentBaselines.get(componentHandle.getItemId());
	}

	public IComponentHandle[] getComponentRemovals() {
		return fComponentRemovals.toArray(new IComponentHandle[fComponentRemovals.size()]);
	}

	public IChangeSetHandle[] getDiscardChangeSets() {
		return fDiscardChangeSets.toArray(new IChangeSetHandle[fDiscardChangeSets.size()]);
	}

	void componentAdd(IComponentHandle componentHandle) {
		fComponentAdds.add(componentHandle);
	}

	void componentRemoval(IComponentHandle componentHandle) {
		fComponentRemovals.add(componentHandle);
	}

	/**
	 * Appends in list order and keeps duplicates; accepted and discarded lists are not checked
	 * against each other.
	 */
	void addAcceptChangeSets(List<IChangeSetHandle> changeSets) {
		fAcceptChangeSets.addAll(changeSets);
	}

	void addDiscardChangeSets(List<IChangeSetHandle> changeSets) {
		fDiscardChangeSets.addAll(changeSets);
	}

	void addComponentBaseline(IBaseline baseline) {
		fComponentBaselines.put(baseline.getComponent().getItemId(), baseline.getItemHandle());
	}

	void addSnapshot(IBaselineSet snapshot) {
		fSnapshot = snapshot;
	}
}
