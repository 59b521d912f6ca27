/*
 * Turns mapping updates into scope events for configurations whose selection of a mapping changed.
 * postUpdate compares each mapping's selectedBy list before and after the update. addVersionEvent
 * then files an ADDED or DELETED version event under one UPDATED configuration event per
 * configuration URI, so a batch that touches the same configuration several times yields a single
 * configuration event. All collected events go out in one call to
 * ScopeEventLogService.notifyEventReceivers.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A listener that creates version events when the set of configurations that select a mapping changes.
 */
public final class MappingScopeListener extends JfsHttpService.Listener<Mapping>
{

	static final MappingScopeListener INSTANCE = new MappingScopeListener();

	/**
	 * Private, intentionally.
	 */
	private MappingScopeListener()
	{

	}

	/**
	 * Synchronized on the one shared instance, so concurrent update batches are processed one at a
	 * time; the event map is local to each call.
	 */
	@Override
	public synchronized void postUpdate(Collection<JfsHttpService.UpdatedObject<Mapping>> updates, RequestContext context)
	{
		Map<String, ConfigurationEvent> configurationEventMap = new HashMap<String, ConfigurationEvent>();
		for (JfsHttpService.UpdatedObject<Mapping> mappingUpdate : updates)
		{
			Mapping postUpdateMapping = mappingUpdate.afterUpdate;
			Mapping preUpdateMapping = mappingUpdate.beforeUpdate;
			// Updates with no prior state produce no events, as there is no earlier selectedBy
			// list to compare against.
			if (preUpdateMapping != null)
			{

				//find new items in scope
				ArrayList<String> additions = new ArrayList<String>(postUpdateMapping.getSelectedBy());
				// removeAll drops every occurrence found in the old list; e.g. before [A, B] and
				// after [B, C] give additions [C] and, below, removals [A].
				additions.removeAll(preUpdateMapping.getSelectedBy());
				for (String configuration : additions)
				{
					addVersionEvent(context, configurationEventMap, postUpdateMapping, configuration, VersionEvent.VersionEventType.ADDED);
				}

				//find items out of scope
				ArrayList<String> removals = new ArrayList<String>(preUpdateMapping.getSelectedBy());
				removals.removeAll(postUpdateMapping.getSelectedBy());
				for (String configuration : removals)
				{
					// Removal events also take concept, point and version from the updated
					// mapping, not from the prior state.
					addVersionEvent(context, configurationEventMap, postUpdateMapping, configuration, VersionEvent.VersionEventType.DELETED);
				}

			}
		}
		if (!configurationEventMap.isEmpty())
		{
			Collection<ConfigurationEvent> configEvents = configurationEventMap.values();
			((ScopeEventLogService) context.getService(ScopeEventLogService.class)).notifyEventReceivers(configEvents
					.toArray(new ConfigurationEvent[configEvents.size()]));
		}
	}

	private void addVersionEvent(RequestContext context, Map<String, ConfigurationEvent> configurationsToVersionEvents,
			Mapping mapping, String configuration, VersionEvent.VersionEventType type)
	{
		// The configuration resource is fetched only the first time a configuration appears in
		// this batch; its point becomes the configuration event's point, while each version event
		// takes the mapping's point.
		ConfigurationEvent configEvent = configurationsToVersionEvents.get(configuration);
		if (configEvent == null)
		{
			ConfigurationResource configurationResource = ((ConfigurationResourceService) context
					.getService(ConfigurationResourceService.class)).get(configuration).get(0);
			configEvent = new ConfigurationEvent(ScopeEvent.genId());
			configEvent.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
			configEvent.setConfiguration(configuration);
			configEvent.setPoint(configurationResource.getPoint());
			configurationsToVersionEvents.put(configuration, configEvent);
		}
		VersionEvent versionEvent = new VersionEvent(ScopeEvent.genId());
		versionEvent.setEventType(type);
		versionEvent.setConcept(mapping.getConcept());
		versionEvent.setPoint(mapping.getPoint());
		versionEvent.setVersion(mapping.getVersion());
		configEvent.getVersionEvents().add(versionEvent);
	}

	/**
	 * postUpdate reads beforeUpdate to compute the difference, so this listener asks for update
	 * deltas.
	 */
	@Override
	public boolean shouldNotifyUpdateDeltas()
	{
		return true;
	}

}
