package com.ibm.team.repository.common.serialize.tests;

import junit.framework.TestSuite;

/**
 * A testsuite for testing the round-trip cycling of EObjects through the serialization/deserialization
 * process.
 */
public class AllNewSerializeTests extends TestSuite {

	/**
	 * JUnit 3 runners call this static method to get the suite they should run.
	 */
	public static TestSuite suite() {
		return new AllNewSerializeTests();
	}

	public AllNewSerializeTests() {
		addTestSuite(SerializeTestsJSON.class);
	}
}
