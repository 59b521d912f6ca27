/*
 * Collects the project's local test classes into one JUnit suite that needs no live server. The
 * server-dependent tests are grouped separately in AllRemoteTests.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.ConfigTests;
import com.ibm.team.jis.lqe.config.impl.AllConfigWrapperTests;
import com.ibm.team.jis.lqe.config.utils.AllJDBCConfigTests;
import com.ibm.team.jis.lqe.dataset.tdb.LimitTests;
import com.ibm.team.jis.lqe.dataset.tdb.TdbDatasetProviderTests;
import com.ibm.team.jis.lqe.espresso.AllIndexerTests;
import com.ibm.team.jis.lqe.http.HttpExceptionTests;
import com.ibm.team.jis.lqe.maintenance.AllMaintainenceTests;
import com.ibm.team.jis.lqe.metrics.MetricsStoreTests;
import com.ibm.team.jis.lqe.sparql.http.TestConneg;
import com.ibm.team.jis.lqe.sparql.http.TestFTSQueryValidation;
import com.ibm.team.jis.lqe.util.AllLQEUtilTests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Suite for all tests in LQE project
 * 
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
    // The Suite runner executes these classes in the listed order. A new local test class runs in
    // this suite only if it is added to this list.
    AllJDBCConfigTests.class,
    AllConfigWrapperTests.class,
    ConfigTests.class,
    MetricsStoreTests.class,    
    TdbDatasetProviderTests.class,
    LimitTests.class,
    AllMaintainenceTests.class,
    AllIndexerTests.class,
    TestConneg.class,
    TestFTSQueryValidation.class,
    HttpExceptionTests.class,
    AllLQEUtilTests.class
})
public class AllTests 
{
    
}
