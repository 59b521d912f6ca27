/*
 * A ConfigurationEvent that holds mapping URIs and turns them into VersionEvents only when
 * prepareData runs. At that point it loads the mappings through MappingService under the system
 * context and copies each mapping's concept, point and version into a new event.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent;

import java.util.ArrayList;
import java.util.List;

public class LazyConfigurationEvent extends ConfigurationEvent {

	/**
	 * Kept as the caller passed them; either list may be null, meaning no events of that kind.
	 */
	private ArrayList<String> addedMappings;
	private ArrayList<String> removedMappings;

	public LazyConfigurationEvent(String id,
			ArrayList<String> addedMappings, ArrayList<String> removedMappings) {
		super(id);
		this.addedMappings = addedMappings;
		this.removedMappings = removedMappings;
	}

	/**
	 * The superclass preparation runs first, then ADDED events, then DELETED events, so added
	 * versions precede deleted ones in the list.
	 */
	@Override
	public void prepareData() {
		super.prepareData();
		if (addedMappings != null) {
			addVersionEvents(addedMappings, VersionEvent.VersionEventType.ADDED);
		}
		if (removedMappings != null) {
			addVersionEvents(removedMappings, VersionEvent.VersionEventType.DELETED);
		}
	}
	
    /**
     * Fetches all mappings in one call under the system context rather than the caller's; each
     * returned mapping yields one VersionEvent with a fresh id.
     */
    private void addVersionEvents(ArrayList<String> mappingUris, VersionEvent.VersionEventType type) {
        List<Mapping> mappings = ((MappingService) RequestContext.SYSTEM_CONTEXT
                .getService(MappingService.class)).get(
                mappingUris.toArray(new String[mappingUris.size()]));


        for (Mapping mapping : mappings) {

            VersionEvent versionEvent = new VersionEvent(
                    ScopeEvent.genId());
            versionEvent.setEventType(type);

            versionEvent.setConcept(mapping.getConcept());
            versionEvent.setPoint(mapping.getPoint());
            versionEvent.setVersion(mapping.getVersion());

            this.getVersionEvents().add(versionEvent);
        }
    }

}
