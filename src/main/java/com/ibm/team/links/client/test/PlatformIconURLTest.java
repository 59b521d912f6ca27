/*
 * Checks that the link type registered under the test icon id can be looked up and that its source
 * endpoint descriptor provides an icon.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

import junit.framework.TestCase;

public class PlatformIconURLTest extends TestCase {
	
	public void testPlatformIconURL() {
		ILinkType link = null;
		try {
			link = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.repository.client.tests.testPlatformIconUrl");
		} catch (IllegalArgumentException e) {
			// A lookup that throws IllegalArgumentException fails the test before the icon check.
			fail();
		}
		assertNotNull(link.getSourceEndPointDescriptor().getIcon());
	}
}
