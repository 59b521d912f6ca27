/*
 * Loads an event's version events and dependency events lazily by id through RdbService, each on
 * its first getter call, storing them as DeltaLists.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.shared.core.models.events.DependencyEvent;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent;

import java.util.List;

public class ConfigurationEvent extends com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent {

	public ConfigurationEvent() {
		// Both lists start null so each getter knows to query.
		versionEvents = null;
		dependencyEvents = null;
	}

	@Override
	public List<VersionEvent> getVersionEvents() {
		// There is no isCreateNewUriSet check, so the first call always queries by getId, even for
		// a new event.
		if (super.getVersionEvents() == null) {
			List<VersionEvent> data = RdbService.instance.getList(this, "versionEvents", getId());
			versionEvents = new DeltaList<VersionEvent>(data);
		}
		return super.getVersionEvents();
	}

	@Override
	public List<DependencyEvent> getDependencyEvents() {
		if (super.getDependencyEvents() == null) {
			List<DependencyEvent> data = RdbService.instance.getList(this, "dependencyEvents", getId());
			dependencyEvents = new DeltaList<DependencyEvent>(data);
		}
		return super.getDependencyEvents();
	}

}
