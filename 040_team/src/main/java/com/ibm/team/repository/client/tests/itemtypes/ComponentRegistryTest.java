/*
 * Checks, as a logged-in client, what the shared component registry reports: that helper types are
 * registered, and which read access policy contributors and change events carry.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;

public class ComponentRegistryTest extends AbstractAutoLoginClientTest {

	public ComponentRegistryTest(String name) {
		super(name);
	}
	
	public void testHelperTypes() throws Exception {
		IHelperType[] helperTypes = ComponentRegistry.INSTANCE.getAllHelperTypes();
		assertNotNull(helperTypes);
		assertTrue("Must have more than 1 helper type", helperTypes.length > 0);
	}
	
	public void testReadAccessPolicyOfComponents() throws Exception {
		// The boolean query and the enum query are both checked so that the two registry paths
		// agree for change events: not public, and exactly PROTECTED.
		boolean isPublicReadAccessPolicy = ComponentRegistry.INSTANCE.isUsingPublicReadAccessPolicy(IContributor.ITEM_TYPE);
		assertTrue("Contributor must use public read access policy", isPublicReadAccessPolicy);

		isPublicReadAccessPolicy = ComponentRegistry.INSTANCE.isUsingPublicReadAccessPolicy(IChangeEvent.ITEM_TYPE);
		assertFalse("Change events must not use public read access policy", isPublicReadAccessPolicy);
		
		IItemType.READ_ACCESS_POLICY read_access_policy = ComponentRegistry.INSTANCE.getReadAccessPolicyForType(IChangeEvent.ITEM_TYPE);
		// Any policy other than PROTECTED fails this check, including any other non-public policy.
		assertTrue("Change event must use protected read access policy", read_access_policy.equals(IItemType.READ_ACCESS_POLICY.PROTECTED));
	}

}
