/*
 * Loads a dependency's list of dependencies lazily through RdbService, wrapped in a DeltaList.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;

import java.util.ArrayList;
import java.util.List;

public class Dependency extends com.ibm.team.vvc.shared.core.models.Dependency {

	public Dependency() {
		// Null tells getDependencies the list is not loaded yet.
		setDependencies(null);
	}

	@Override
	public List<String> getDependencies() {
		if (super.getDependencies() == null) {
			// A new object gets an empty list instead of a lookup.
			if (isCreateNewUriSet()) {
				setDependencies(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "dependencies");
				setDependencies(new DeltaList<String>(data));
			}
		}
		return super.getDependencies();
	}
	
	@Override
	public void fullyLoad() {
		super.fullyLoad();
		// Forces the lazy load so a fully loaded dependency carries its list.
		getDependencies();
	}

}
