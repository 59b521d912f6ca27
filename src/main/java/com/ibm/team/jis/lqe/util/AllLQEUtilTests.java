/*
 * Runs ModelUtilTests and StorageKeyFactoryTests together as one JUnit suite.
 */
package com.ibm.team.jis.lqe.util;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ ModelUtilTests.class, StorageKeyFactoryTests.class })
public class AllLQEUtilTests {
    
}
