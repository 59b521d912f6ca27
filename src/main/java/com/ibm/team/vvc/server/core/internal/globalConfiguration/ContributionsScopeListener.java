/*
 * Turns a change to a configuration's contributions into one UPDATED configuration event and
 * passes it to the event log service taken from the request context. The event holds a REMOVED
 * entry for each removed contribution, followed by an ADDED entry for each added one. When both
 * collections are empty, no event is built or sent. The class keeps no state and is reached
 * through its single INSTANCE.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.services.events.EventLogService;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ContributionEvent;

import java.util.Collection;

public class ContributionsScopeListener  {
	
	public static final ContributionsScopeListener INSTANCE = new ContributionsScopeListener();

	private ContributionsScopeListener()
	{
		
	}
	
	public void handleContributionChange(Conf conf,
			Collection<String> addedContributions, Collection<String> removedContributions,
			RequestContext context) {
        // Both collections must be non-null. An empty pair means there is nothing to report.
        if (!addedContributions.isEmpty() || !removedContributions.isEmpty()) {


			ConfigurationEvent configEvent = new ConfigurationEvent();

			configEvent.setConfiguration(conf.getUri());
			configEvent.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
			configEvent.setPoint(conf.point.getUri());

			for (String dependency : removedContributions) {
				ContributionEvent dependencyEvent = new ContributionEvent();
				dependencyEvent.setContribution(dependency);
				dependencyEvent.setEventType(ContributionEvent.ContributionEventType.REMOVED);
				configEvent.getContributionEvents().add(dependencyEvent);
			}

			for (String dependency : addedContributions) {
				ContributionEvent dependencyEvent = new ContributionEvent();
				dependencyEvent.setContribution(dependency);
				dependencyEvent.setEventType(ContributionEvent.ContributionEventType.ADDED);
				configEvent.getContributionEvents().add(dependencyEvent);
			}

            // The service is looked up from the given context on every call, not kept in a field.
            EventLogService eventLog = (EventLogService) context.getService(EventLogService.class);
            eventLog.notifyEventReceivers(configEvent);
		}
	}
	
}
