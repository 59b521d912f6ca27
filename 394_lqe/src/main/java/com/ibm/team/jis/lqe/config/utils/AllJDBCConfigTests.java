/*
 * Runs the database, string and blob configuration test classes together as one JUnit suite.
 */
package com.ibm.team.jis.lqe.config.utils;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ DatabaseConfigTests.class , StringConfigurationTests.class, BlobConfigurationTests.class })
public class AllJDBCConfigTests {
	
}
