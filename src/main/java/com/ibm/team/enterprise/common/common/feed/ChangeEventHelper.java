/*
 * Builds repository change events in the enterprise category and saves them through the given
 * change event service. Callers can attach string extensions from a Properties object, and a
 * separate helper checks whether a feed URL names the enterprise provider.
 */
package com.ibm.team.enterprise.common.common.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;

import java.sql.Timestamp;
import java.util.Properties;

public class ChangeEventHelper {
	public static IChangeEvent createChangeEvent(String eventType, String title,
			String description, IItemHandle itemHandle, IChangeEventService changeEventService)
			throws TeamRepositoryException {
		// Passing null properties means the saved event carries the event type as its only string
		// extension.
		return createChangeEvent(eventType, title, description, itemHandle, null, changeEventService);
	}
	
	public static IChangeEvent createChangeEvent(String eventType, String title,
			String description, IItemHandle itemHandle, Properties properties, IChangeEventService changeEventService)
			throws TeamRepositoryException {

		IChangeEvent event = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		event.setCategory(IEnterpriseFeedConstants.ENTERPRISE_EVENT_CATEGORY);
		event.setContextId(IContext.PUBLIC);
		event.setTitle(title);
		event.setDescription(description);
		if (itemHandle != null) {
			event.setItem(itemHandle);
		}
		// A null Properties is skipped; otherwise every string-valued name, defaults included,
		// becomes a string extension.
		if (properties != null) {
			for (String name : properties.stringPropertyNames()) {
				event.setStringExtension(name, properties.getProperty(name));
			}
		}
		// The event type is written after the caller's properties, so the eventType argument is
		// the last value set under EVENT_TYPE.
		event.setStringExtension(IEnterpriseFeedConstants.EVENT_TYPE, eventType);
		event.setTime(now());
		// Returns the event object handed back by save, not the local unsaved one.
		return changeEventService.save(event);
	}

	/**
	 * Plain substring test: "...?provider=ee" matches, and so does "provider=eeX"; a null url
	 * throws NullPointerException.
	 */
	public static boolean isEEProvider(String url) {
		String enterpriseProvider = "provider="
				+ IEnterpriseFeedConstants.ENTERPRISE_FEED_PROVIDER;
		return url.contains(enterpriseProvider);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
}
