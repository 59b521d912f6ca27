/*
 * Converts configuration resource lifecycle callbacks into ConfigurationEvent notifications.
 * Create and delete report every resource passed in. Update reports only resources whose title or
 * description changed, using their post-update state. All paths go through notifyReceivers, which
 * builds one event per resource and sends the batch to ScopeEventLogService. The private
 * constructor leaves the package-visible INSTANCE as the only instance.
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

public final class ConfigurationResourceScopeListener extends
        JfsHttpService.Listener<ConfigurationResource> {

    static final ConfigurationResourceScopeListener INSTANCE = new ConfigurationResourceScopeListener();

    private ConfigurationResourceScopeListener() {
    }

    public void postCreate(Collection<ConfigurationResource> object,
            RequestContext context) {
        notifyReceivers(object, context, ConfigurationEvent.ConfigurationEventType.ADDED);
    }

    public void postDelete(Collection<ConfigurationResource> object,
            RequestContext context) {
        notifyReceivers(object, context, ConfigurationEvent.ConfigurationEventType.DELETED);
    }

    /**
     * Collects only the resources whose title or description differ, then sends them as a single
     * UPDATED batch.
     */
    public void postUpdate(Collection<JfsHttpService.UpdatedObject<ConfigurationResource>> object,
            RequestContext context) {

        List<ConfigurationResource> configsToNotify = new ArrayList<ConfigurationResource>();
        
        for (JfsHttpService.UpdatedObject<ConfigurationResource> updatedObject : object) {

            // if the title OR the description changed, we notify
            
            String beforeTitle = updatedObject.beforeUpdate.getTitle();
            String afterTitle = updatedObject.afterUpdate.getTitle();
            // Null-safe comparison: null to "A" counts as a change, "A" to null counts because
            // equals(null) is false, and null to null does not.
            boolean titleChanged = (beforeTitle == null && afterTitle != null) || (beforeTitle != null && !beforeTitle.equals(afterTitle));
            
            String beforeDesc = updatedObject.beforeUpdate.getDescription();
            String afterDesc = updatedObject.afterUpdate.getDescription();
            boolean descriptionChanged = (beforeDesc == null && afterDesc != null) || (beforeDesc != null && !beforeDesc.equals(afterDesc));
            
            if (titleChanged || descriptionChanged) {
                configsToNotify.add(updatedObject.afterUpdate);
            }
        }
        
        // Skips notifying when nothing relevant changed, whereas create and delete call
        // notifyReceivers even for an empty collection.
        if (!configsToNotify.isEmpty()) {
            notifyReceivers(configsToNotify, context, ConfigurationEvent.ConfigurationEventType.UPDATED);
        }
    }

    /**
     * Each event gets a fresh id and copies the resource's URI and point; the whole list is sent
     * in one call.
     */
    private void notifyReceivers(Collection<ConfigurationResource> object,
            RequestContext context, ConfigurationEvent.ConfigurationEventType type) {

        List<ConfigurationEvent> events = new ArrayList<ConfigurationEvent>();

        for (ConfigurationResource configurationResource : object) {

            ConfigurationEvent event = new ConfigurationEvent(
                    ScopeEvent.genId());
            event.setEventType(type);
            event.setConfiguration(configurationResource.getUri());
            event.setPoint(configurationResource.getPoint());

            events.add(event);
        }

        ((ScopeEventLogService) context.getService(ScopeEventLogService.class))
                .notifyEventReceivers(events
                        .toArray(new ConfigurationEvent[events.size()]));
    }

}
