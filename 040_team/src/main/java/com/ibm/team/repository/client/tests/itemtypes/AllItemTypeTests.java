/*
 * Groups the item-type test classes into one JUnit 3 suite: the constructor registers each class,
 * and the static suite method hands that instance to runners.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllItemTypeTests extends TestSuite {
	
	public AllItemTypeTests() {
		addTestSuite(ComponentRegistryTest.class);
		addTestSuite(ItemTypeTest.class);
		addTestSuite(UnsettableFeatureTest.class);
		addTestSuite(MarshallerTest.class);
		addTestSuite(EPackageMarshallerTest.class);
		addTestSuite(StringSizeTest.class);
	}
	
	public static Test suite(){
		return new AllItemTypeTests();
	}

}
