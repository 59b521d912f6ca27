package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A change event is kept for the age its category or item type sets in the server's settings
 * (the longer of the two), else for the default age; the ages are given in seconds.
 */
public class ChangeEventServiceScrubTimeTest {

	@Test
	public void scrubTimeComesFromTheExpirationSettings() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("changeEvent.expirationDefault", Integer.valueOf(1209600)); //$NON-NLS-1$
		properties.put("changeEvent.expirationByCategory", "SystemLog:259200"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("changeEvent.expirationByType", "com.ibm.team.workitem.WorkItem:5184000 com.ibm.team.build.BuildResult:172800"); //$NON-NLS-1$ //$NON-NLS-2$
		ChangeEventService service = new ChangeEventService();
		service.updateConfigurationProperties(properties);
		service.activate();

		assertEquals(259200000L, service.getScrubTime(event("SystemLog", null)).getTime()); //$NON-NLS-1$
		assertEquals(1209600000L, service.getScrubTime(event("Other", null)).getTime()); //$NON-NLS-1$
		// the work item type sets 60 days, longer than the 3 days of the category
		assertEquals(5184000000L, service.getScrubTime(event("SystemLog", type("com.ibm.team.workitem", "WorkItem"))).getTime()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static IChangeEvent event(String category, IItemType itemType) {
		IChangeEvent event = mock(IChangeEvent.class);
		when(event.getCategory()).thenReturn(category);
		if (itemType != null) {
			IItemHandle item = mock(IItemHandle.class);
			when(item.getItemType()).thenReturn(itemType);
			when(event.getItem()).thenReturn(item);
		}
		return event;
	}

	private static IItemType type(String namespaceURI, String name) {
		IItemType type = mock(IItemType.class);
		when(type.getNamespaceURI()).thenReturn(namespaceURI);
		when(type.getName()).thenReturn(name);
		return type;
	}
}
