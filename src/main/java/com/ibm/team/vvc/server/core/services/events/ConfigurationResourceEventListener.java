/*
 * Turns create, delete and update notifications for configuration resources into
 * ConfigurationEvent objects and hands them to the EventLogService. Creates and deletes go through
 * notifyReceivers, which builds one batch of events. Updates are checked in two passes: a title or
 * description change yields a batched UPDATED event, and a change in the selects list yields its
 * own LazyConfigurationEvent carrying the added and removed entries. The postLinkUpdate method
 * emits the same kind of selects event when only the selects links change.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ConfigurationResourceEventListener extends
		JfsHttpService.Listener<ConfigurationResource> {

	/**
	 * Package-private shared instance; the constructor is private, so no other instance can be
	 * made.
	 */
	static final ConfigurationResourceEventListener INSTANCE = new ConfigurationResourceEventListener();

	private ConfigurationResourceEventListener() {
	}

	public void postCreate(Collection<ConfigurationResource> object,
			RequestContext context) {
		notifyReceivers(object, context, ConfigurationEvent.ConfigurationEventType.ADDED);
	}

	public void postDelete(Collection<ConfigurationResource> object,
			RequestContext context) {
		notifyReceivers(object, context, ConfigurationEvent.ConfigurationEventType.DELETED);
	}

	public void postUpdate(
			Collection<JfsHttpService.UpdatedObject<ConfigurationResource>> object,
			RequestContext context) {

		List<ConfigurationResource> configsToNotify = new ArrayList<ConfigurationResource>();
		for (JfsHttpService.UpdatedObject<ConfigurationResource> updatedObject : object) {
			String beforeTitle = updatedObject.beforeUpdate.getTitle();
			String afterTitle = updatedObject.afterUpdate.getTitle();
			// The check treats null safely: null before and "A" after counts as changed, both null
			// does not, and "A" before with null after counts as changed through equals.
			boolean titleChanged = (beforeTitle == null && afterTitle != null)
					|| (beforeTitle != null && !beforeTitle.equals(afterTitle));
			String beforeDesc = updatedObject.beforeUpdate.getDescription();
			String afterDesc = updatedObject.afterUpdate.getDescription();
			boolean descriptionChanged = (beforeDesc == null && afterDesc != null)
					|| (beforeDesc != null && !beforeDesc.equals(afterDesc));
			if (titleChanged || descriptionChanged) {
				configsToNotify.add(updatedObject.afterUpdate);
			}
		}

		if (!configsToNotify.isEmpty()) {
			// Every title or description change in this call goes into one batched event, and
			// nothing is sent when none changed.
			notifyReceivers(configsToNotify, context,
					ConfigurationEvent.ConfigurationEventType.UPDATED);

		}

		for (JfsHttpService.UpdatedObject<ConfigurationResource> update : object) {
			List<String> selectsBefore = update.beforeUpdate.getSelects();
			List<String> selectsAfter = update.afterUpdate.getSelects();
			// The lists are compared as sets of values: before [a, b] and after [b, c] give
			// additions [c] and removals [a].
			ArrayList<String> additions = new ArrayList<String>(selectsAfter);
			additions.removeAll(selectsBefore);
			ArrayList<String> removals = new ArrayList<String>(selectsBefore);
			removals.removeAll(selectsAfter);

			// A resource whose selects did not change gets no event from this pass, though it may
			// already have had one from the title and description pass.
			if (additions.isEmpty() && removals.isEmpty()) {
				continue;
			}
			ConfigurationEvent configurationEvent = new LazyConfigurationEvent(
					additions, removals);
			configurationEvent
					.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
			configurationEvent.setConfiguration(update.afterUpdate.getUri());
			configurationEvent.setPoint(update.afterUpdate.getPoint());
			// Unlike notifyReceivers, this takes the space only from the metadata model, with no
			// fallback to the point, so the configuration must be known there.
			configurationEvent.setConfigurationSpace(MetadataModelManager
					.getConf(update.afterUpdate.getUri()).space.getUri());
			context.getService(EventLogService.class).notifyEventReceivers(
					configurationEvent);
		}
	}

	private void notifyReceivers(Collection<ConfigurationResource> object,
			RequestContext context, ConfigurationEvent.ConfigurationEventType type) {
		List<ConfigurationEvent> events = new ArrayList<ConfigurationEvent>();
		PointService pointService = context.getService(PointService.class);
		for (ConfigurationResource configurationResource : object) {
			ConfigurationEvent event = new ConfigurationEvent();
			event.setEventType(type);
			event.setConfiguration(configurationResource.getUri());
			event.setPoint(configurationResource.getPoint());
			// The metadata model is tried first; when it has no entry for the URI, the space is
			// taken from the first point PointService returns for the resource's point.
			Conf conf = MetadataModelManager.getConf(configurationResource
					.getUri());
			if (conf != null) {
				event.setConfigurationSpace(conf.space.getUri());
			} else {
				// otherwise resolve via point
				event.setConfigurationSpace(
						pointService.get(configurationResource.getPoint())
								.get(0).getConfigurationSpace());
			}
			events.add(event);
		}
		context.getService(EventLogService.class).notifyEventReceivers(events);
	}

	@Override
	public boolean shouldNotifyUpdateDeltas() {
		return true;
	}

	@Override
	public void postLinkUpdate(RequestContext context, String uri,
			String fieldName, List<String> addedlinks, List<String> removedlinks) {
		// Only changes to the selects field produce events; links on any other field are ignored.
		if (!"selects".equals(fieldName)) {
			return;
		}
		// During an import, link changes raise no events; the flag is compared by identity with
		// Boolean.TRUE.
		if ((context.getProperties().get("IMPORT_IN_PROGRESS") == Boolean.TRUE)) {
			return;
		}
		if (addedlinks.isEmpty() && removedlinks.isEmpty()) {
			return;
		}

		ConfigurationEvent configurationEvent = new LazyConfigurationEvent(
				addedlinks, removedlinks);
		configurationEvent.setEventType(ConfigurationEvent.ConfigurationEventType.UPDATED);
		configurationEvent.setConfiguration(uri);
		// Both point and space come from the metadata model entry for the URI, so that entry must
		// exist when links change.
		configurationEvent.setPoint(MetadataModelManager.getConf(uri).point
				.getUri());
		configurationEvent.setConfigurationSpace(MetadataModelManager
				.getConf(uri).space.getUri());

		context.getService(EventLogService.class).notifyEventReceivers(
				configurationEvent);
	}

}
