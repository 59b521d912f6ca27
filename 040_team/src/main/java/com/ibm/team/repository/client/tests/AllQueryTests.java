/*
 * Groups the client query tests into one suite for AllContinuousTests. Most entries are single
 * test classes added through addTestSuite. ExhaustiveQueryTests is added through its own suite()
 * method, so it keeps its own grouping.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.query.ExhaustiveQueryTests;
import com.ibm.team.repository.client.tests.query.ExistsPredicateQueryTests;
import com.ibm.team.repository.client.tests.query.QueryServiceClientRedactionTests;
import com.ibm.team.repository.client.tests.query.ResultLimitTests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllQueryTests extends TestSuite {

	/**
	 * Each call returns a new suite built by the constructor.
	 */
	public static Test suite() {
		TestSuite suite = new AllQueryTests();
		return suite;
	}

	public AllQueryTests() {
		super();
		addTestSuite(SimpleQueryTest.class);
		addTestSuite(GenericQueryTest.class);
		addTestSuite(DynamicQueryTest.class);
		addTestSuite(ItemQueryTest.class);
		addTestSuite(DataQueryTest.class);
		// Nested as a suite rather than a class, so whatever ExhaustiveQueryTests.suite()
		// assembles runs here.
		addTest(ExhaustiveQueryTests.suite());
		addTestSuite(ResultLimitTests.class);
		addTestSuite(ExistsPredicateQueryTests.class);
		addTestSuite(QueryServiceClientRedactionTests.class);
	}
}
