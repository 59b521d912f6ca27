/*
 * Lazily loads a configuration space's dimensions, subspaces and component lists through
 * RdbService, each on its first getter call, with fullyLoad forcing all three.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.shared.core.models.Subspace;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationSpace extends com.ibm.team.vvc.shared.core.models.ConfigurationSpace {

	public ConfigurationSpace() {
		// All three start null, which each getter reads as not yet loaded.
		setDimensions(null);
		setSubspaces(null);
		setComponent(null);
	}

	@Override
	public List<String> getDimensions() {
		if (super.getDimensions() == null) {
			// A new object gets an empty list of capacity 4 and skips the database.
			if (isCreateNewUriSet()) {
				super.setDimensions(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "dimensions");
				super.setDimensions(new DeltaList<String>(data));
			}
		}
		return super.getDimensions();
	}

	@Override
	public List<Subspace> getSubspaces() {
		if (super.getSubspaces() == null) {
			if (isCreateNewUriSet()) {
				setSubspaces(new DeltaList<Subspace>(new ArrayList<Subspace>(4)));
			} else {
				// Subspaces alone are looked up with the URI as an extra argument; the other two
				// pass only the field name.
				List<Subspace> data = RdbService.instance.getList(this, "subspaces", getUri());
				setSubspaces(new DeltaList<Subspace>(data));
			}
		}
		return super.getSubspaces();
	}

	@Override
	public List<String> getComponent() {
		if (super.getComponent() == null) {
			if (isCreateNewUriSet()) {
				super.setComponent(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "component");
				super.setComponent(new DeltaList<String>(data));
			}
		}
		return super.getComponent();
	}

	@Override
	public void fullyLoad() {
		super.fullyLoad();
		// Each getter is called only for its loading side effect; the returned lists are ignored.
		getDimensions();
		getSubspaces();
		getComponent();
	}

}
