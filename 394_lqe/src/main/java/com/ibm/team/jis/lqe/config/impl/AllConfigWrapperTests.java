/*
 * Runs the seven config test classes listed below as one JUnit suite, in the listed order.
 */
package com.ibm.team.jis.lqe.config.impl;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)

@Suite.SuiteClasses({ AccessTokenTests.class, AppConfigTests.class, BackupConfigTests.class,
    DataSourcesTests.class, TRSDescriptionTests.class, TRSStateTests.class, UserTests.class })

public class AllConfigWrapperTests {

}
