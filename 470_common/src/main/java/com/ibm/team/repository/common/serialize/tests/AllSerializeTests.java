package com.ibm.team.repository.common.serialize.tests;

import junit.framework.TestSuite;

/**
 * A testsuite for testing the round-trip cycling of EObjects through the serialization/deserialization
 * process.
 */
public class AllSerializeTests extends TestSuite {

	public static TestSuite suite() {
		return new AllSerializeTests();
	}

	/**
	 * Registers the generic, JSON and XML test classes, and each one runs as its own suite.
	 */
	public AllSerializeTests() {
		addTestSuite(SerializeTestsGeneric.class);
		addTestSuite(SerializeTestsBasicJSON.class);
		addTestSuite(SerializeTestsBasicXML.class);
	}
}
