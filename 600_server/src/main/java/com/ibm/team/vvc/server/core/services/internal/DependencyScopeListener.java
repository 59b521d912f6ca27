/*
 * Reports dependency changes of one configuration as a single UPDATED ConfigurationEvent carrying
 * one nested DependencyEvent per added or removed dependency. The event is sent to
 * ScopeEventLogService from the request context. A private constructor leaves INSTANCE as the only
 * instance.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.DependencyEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;

import java.util.Collection;

public class DependencyScopeListener {


    public static final DependencyScopeListener INSTANCE = new DependencyScopeListener();
    

    private DependencyScopeListener() {
    }

    /**
     * Neither collection may be null, since isEmpty is called on both; when both are empty, no
     * event is sent.
     */
    public void handleDependencyChange(ConfigurationResource configurationResource, Collection<String> addedDependencies,
            Collection<String> removedDependencies, RequestContext context) {
        if (addedDependencies.isEmpty() && removedDependencies.isEmpty()) {
            return;
        }

        // Construct a configuration event for the dependency change
        ConfigurationEvent configEvent = new ConfigurationEvent(
                ScopeEvent.genId());
        configEvent.setConfiguration(configurationResource.getUri());
        configEvent.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
        configEvent.setPoint(configurationResource.getPoint());

        // Removals are nested before additions, each with its own id. Example: removed {a} and
        // added {b, c} yield a REMOVED, then b ADDED, then c ADDED.
        for (String dependency : removedDependencies) {
            DependencyEvent dependencyEvent = new DependencyEvent(
                    ScopeEvent.genId());
            dependencyEvent.setDependency(dependency);
            dependencyEvent.setEventType(DependencyEvent.DependencyEventType.REMOVED);
            configEvent.getDependencyEvents().add(dependencyEvent);
        }
        for (String dependency : addedDependencies) {
            DependencyEvent dependencyEvent = new DependencyEvent(
                    ScopeEvent.genId());
            dependencyEvent.setDependency(dependency);
            dependencyEvent.setEventType(DependencyEvent.DependencyEventType.ADDED);
            configEvent.getDependencyEvents().add(dependencyEvent);
        }
        
        // Notify of the configuration event
        ((ScopeEventLogService) context.getService(
                 ScopeEventLogService.class)).notifyEventReceivers(configEvent);
    }

}
