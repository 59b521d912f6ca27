/*
 * Lazily loads a global configuration's previous baselines, contributions and single component
 * through RdbService; the two lists become DeltaLists, while the component is the first value of a
 * looked-up list.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.util.ArrayList;
import java.util.List;

public class GlobalConfigurationResource extends GlobalConfiguration {

	public GlobalConfigurationResource() {
		// Null fields mark what is still to be loaded.
		setPreviousBaselines(null);
		setContributions(null);
		setComponent(null);
	}

	@Override
	public List<String> getPreviousBaselines() {
		if (super.getPreviousBaselines() == null) {
			if (isCreateNewUriSet()) {
				super.setPreviousBaselines(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "previousBaselines");
				super.setPreviousBaselines(new DeltaList<String>(data));
			}
		}
		return super.getPreviousBaselines();
	}

	@Override
	public List<String> getContributions() {
		if (super.getContributions() == null) {
			if (isCreateNewUriSet()) {
				super.setContributions(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "contributions");
				super.setContributions(new DeltaList<String>(data));
			}
		}
		return super.getContributions();
	}

	@Override
	public String getComponent() {
		// For a new object the component stays null and nothing is queried.
		if (super.getComponent() == null && !isCreateNewUriSet()) {
			List<String> data = RdbService.instance.getList(this, "component");
			// Only the first value is kept: data ["a", "b"] gives "a"; an empty result leaves the
			// component null, so the next call queries again.
			if (data.size() > 0) {
				super.setComponent(data.get(0));
			}
		}
		return super.getComponent();
	}
	
	@Override
	public void fullyLoad() {
		super.fullyLoad();
		// Loads in a fixed order after the superclass; the return values are ignored.
		getPreviousBaselines();
		getContributions();
		getComponent();
	}

}
