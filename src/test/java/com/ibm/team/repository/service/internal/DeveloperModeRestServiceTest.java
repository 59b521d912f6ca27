package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * Developer mode, switched on over REST, is reported as on (status id 1) afterwards: the server
 * then sends exceptions to its clients.
 */
public class DeveloperModeRestServiceTest {

	private static final String PROPERTY = "com.ibm.team.repository.neverSerializeExceptions"; //$NON-NLS-1$

	private final String before = System.getProperty(PROPERTY);

	@After
	public void restoreProperty() {
		if (before == null) {
			System.clearProperty(PROPERTY);
		} else {
			System.setProperty(PROPERTY, before);
		}
	}

	@Test
	public void switchesDeveloperModeOn() throws Exception {
		DeveloperModeRestService service = new DeveloperModeRestService();
		IDeveloperModeRestService.DevMode on = new IDeveloperModeRestService.DevMode();
		on.mode = Boolean.TRUE;

		service.postDevMode(on);

		assertEquals(1L, service.getDevMode().getId());
		assertEquals("false", System.getProperty(PROPERTY)); //$NON-NLS-1$
	}
}
