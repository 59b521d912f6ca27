/*
 * Loads the compare providers list lazily by URI through RdbService and keeps it in the inherited
 * providers field as a DeltaList.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.shared.core.models.CompareProvider;

import java.util.ArrayList;
import java.util.List;

public class CompareProvidersStorage extends com.ibm.team.vvc.server.core.services.internal.compare.CompareProvidersStorage {

	public CompareProvidersStorage() {
		// Null means not loaded; getProviders fills the field on first use.
		providers = null;
	}

	@Override
	public List<CompareProvider> getProviders() {
		if (super.getProviders() == null) {
			if (isCreateNewUriSet()) {
				providers = new DeltaList<CompareProvider>(new ArrayList<CompareProvider>(4));
			} else {
				List<CompareProvider> data = RdbService.instance.getList(this, "providers", getUri());
				providers = new DeltaList<CompareProvider>(data);
			}
		}
		return super.getProviders();
	}

	@Override
	public void fullyLoad() {
		super.fullyLoad();
		// Runs after the superclass load so that a fully loaded object also carries its providers.
		getProviders();
	}

}
