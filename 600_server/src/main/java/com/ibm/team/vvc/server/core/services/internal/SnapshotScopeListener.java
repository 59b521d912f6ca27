/*
 * Emits a scope event when the selects list of a non-mutable configuration resource changes.
 * postUpdate compares the list before and after each update and wraps the added and removed
 * entries in a LazyConfigurationEvent of type UPDATED for that configuration. It hands that event
 * to ScopeEventLogService.notifyEventReceivers, one call per changed resource, unlike
 * MappingScopeListener, which sends its whole batch in one call.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A listener that creates scope events when the selects list of a configuration resource is updated. Mutable
 * configurations are skipped.
 */
public class SnapshotScopeListener extends JfsHttpService.Listener<ConfigurationResource>
{
	final static SnapshotScopeListener INSTANCE = new SnapshotScopeListener();
	
	/**
	 * private intentional.
	 */
	private SnapshotScopeListener()
	{
		
	}

	@Override
	public void postUpdate(Collection<JfsHttpService.UpdatedObject<ConfigurationResource>> updates, RequestContext context)
	{
		for( JfsHttpService.UpdatedObject<ConfigurationResource> update : updates )
		{
			// Mutability is judged on the post-update state, and beforeUpdate is read with no null
			// check, so each update here is expected to carry its prior state.
			if( update.afterUpdate.isMutable()) continue;
			
			List<String> selectsBefore = update.beforeUpdate.getSelects();
			List<String> selectsAfter = update.afterUpdate.getSelects();
	
			ArrayList<String> additions = new ArrayList<String>(selectsAfter);
			additions.removeAll(selectsBefore);
		
			ArrayList<String> removals = new ArrayList<String>(selectsBefore);
			removals.removeAll(selectsAfter);
			
			// e.g. before [A, B] and after [B, A] give no additions or removals, so a change of
			// order alone sends nothing.
			if( additions.isEmpty() && removals.isEmpty() ) continue;
			
			ConfigurationEvent configurationEvent = new LazyConfigurationEvent(ScopeEvent.genId(), additions, removals);
			configurationEvent.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
			configurationEvent.setConfiguration(update.afterUpdate.getUri());
			configurationEvent.setPoint(update.afterUpdate.getPoint());
			((ScopeEventLogService) context.getService(ScopeEventLogService.class)).notifyEventReceivers(new ConfigurationEvent[] { configurationEvent });
		}
	}

	@Override
	public boolean shouldNotifyUpdateDeltas()
	{
		return true;
	}

}
