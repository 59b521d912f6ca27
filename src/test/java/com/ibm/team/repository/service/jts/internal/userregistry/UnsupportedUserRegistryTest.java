package com.ibm.team.repository.service.jts.internal.userregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.team.repository.common.UnknownUserRegistryException;

public class UnsupportedUserRegistryTest {

	@Test
	public void fetchingAUserFailsWithTheNotSupportedMessage() throws Exception {
		UnsupportedUserRegistry registry = (UnsupportedUserRegistry) new UnsupportedUserRegistryProvider().createRegistry();
		assertFalse(registry.isQueryable());
		try {
			registry.fetchUser("someone");
			fail("an unsupported registry fetched a user");
		} catch (UnknownUserRegistryException e) {
			assertEquals("The user registry that is set up does not support this feature.", e.getMessage());
		}
	}
}
