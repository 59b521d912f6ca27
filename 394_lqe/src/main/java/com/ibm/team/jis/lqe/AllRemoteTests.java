package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.util.discovery.RemoteDiscoveryHelperTests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Suite for all tests that must be run against a live server
 * 
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
    // Every class listed here needs a live server, so they are kept apart from AllTests.
    RemoteSCRServiceTest.class,
    RemoteApplicationAboutServiceTest.class,
    RemoteDiscoveryHelperTests.class,
    RemoteAccountServletTest.class,
    RemoteSparqlTest.class
})
public class AllRemoteTests 
{

}
