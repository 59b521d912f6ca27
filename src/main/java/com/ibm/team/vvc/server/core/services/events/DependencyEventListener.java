/*
 * Reports dependency changes on a configuration as one UPDATED ConfigurationEvent. The event
 * carries the configuration's URI, point and space, plus one DependencyEvent per added or removed
 * dependency, and is passed to the EventLogService.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.DependencyEvent;

import java.util.Collection;

public class DependencyEventListener {

	public static final DependencyEventListener INSTANCE = new DependencyEventListener();

	private DependencyEventListener() {

	}

	public void handleDependencyChange(Conf conf,
			Collection<String> addedDependencies,
			Collection<String> removedDependencies, RequestContext context) {
		// No event is sent when both collections are empty.
		if (addedDependencies.isEmpty() && removedDependencies.isEmpty()) {
			return;
		}
		ConfigurationEvent configEvent = new ConfigurationEvent();
		configEvent.setConfiguration(conf.getUri());
		configEvent.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
		configEvent.setPoint(conf.point.getUri());
		configEvent.setConfigurationSpace(conf.space.getUri());

		// Removals are added to the list before additions, so receivers see all REMOVED entries
		// first; a dependency listed in both collections yields two entries.
		for (String dependency : removedDependencies) {
			DependencyEvent dependencyEvent = new DependencyEvent();
			dependencyEvent.setDependency(dependency);
			dependencyEvent.setEventType(DependencyEvent.DependencyEventType.REMOVED);
			configEvent.getDependencyEvents().add(dependencyEvent);
		}
		for (String dependency : addedDependencies) {
			DependencyEvent dependencyEvent = new DependencyEvent();
			dependencyEvent.setDependency(dependency);
			dependencyEvent.setEventType(DependencyEvent.DependencyEventType.ADDED);
			configEvent.getDependencyEvents().add(dependencyEvent);
		}
		context.getService(EventLogService.class).notifyEventReceivers(
				configEvent);
	}
}
