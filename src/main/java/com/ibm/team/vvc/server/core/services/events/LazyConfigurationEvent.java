/*
 * Configuration event that holds only mapping URIs and turns them into version events when
 * prepareData runs, which the notify job does just before storing and posting. Added mappings
 * become ADDED version events and removed ones DELETED, each copying the mapping's concept, point
 * and version.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent;

import java.util.List;

public class LazyConfigurationEvent extends ConfigurationEvent {

	private List<String> addedMappings;
	private List<String> removedMappings;
	
	/**
	 * Leaves both lists null, so prepareData adds nothing beyond the superclass.
	 */
	public LazyConfigurationEvent() {
		
	}
	
	public LazyConfigurationEvent(List<String> addedMappings, List<String> removedMappings)
	{
		this.addedMappings = addedMappings;
		this.removedMappings = removedMappings;
	}



	@Override
	public void prepareData()
	{
		super.prepareData();
		if(addedMappings != null) {
			addVersionEvents(addedMappings, VersionEvent.VersionEventType.ADDED);
		}
		if(removedMappings != null) {
			addVersionEvents(removedMappings, VersionEvent.VersionEventType.DELETED);
		}
	}
	


	private void addVersionEvents(List<String> mappingUris, VersionEvent.VersionEventType type)
	{
		// Uses the system context because prepareData runs in the background delivery job.
		List<Mapping> mappings = ((MappingService)RequestContext.SYSTEM_CONTEXT.getService(MappingService.class))
				.get(mappingUris.toArray(new String[mappingUris.size()]));
		for(Mapping mapping : mappings)
		{
			VersionEvent versionEvent = new VersionEvent();
			versionEvent.setEventType(type);
			versionEvent.setConcept(mapping.getConcept());
			versionEvent.setPoint(mapping.getPoint());
			versionEvent.setVersion(mapping.getVersion());
			getVersionEvents().add(versionEvent);
		}
	}
}
