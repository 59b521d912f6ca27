/*
 * Builds the continuous client test run as one JUnit suite: the constructor adds single TestCase
 * classes through addTestSuite and aggregate suites through addTest (their own suite() results),
 * and JUnit runs them in the order they are added. suite() returns a new instance on each call, so
 * every caller gets its own tree. AllTests takes this suite as its first child.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.links.client.test.AllLinksTests;
import com.ibm.team.repository.client.tests.auth.AllAuthTests;
import com.ibm.team.repository.client.tests.common.AllCommonTests;
import com.ibm.team.repository.client.tests.contentmanager.ContentManagerTest;
import com.ibm.team.repository.client.tests.events.AllEventsTests;
import com.ibm.team.repository.client.tests.internal.ClientBasedConfigPropertyUpdateTest;
import com.ibm.team.repository.client.tests.internal.ClientBasedTransactionalCacheTest;
import com.ibm.team.repository.client.tests.internal.EncodingConvertingInputStreamTest;
import com.ibm.team.repository.client.tests.internal.ThreadPoolTest;
import com.ibm.team.repository.client.tests.itemmanager.AllItemManagerTests;
import com.ibm.team.repository.client.tests.itemtypes.AllItemTypeTests;
import com.ibm.team.repository.client.tests.login.AllLoginTests;
import com.ibm.team.repository.client.tests.migration.MigrationProgressRestServiceTests;
import com.ibm.team.repository.client.tests.models.AllLogTests;
import com.ibm.team.repository.client.tests.oauth.AllOAuthTests;
import com.ibm.team.repository.client.tests.progress.AllProgressTests;
import com.ibm.team.repository.client.tests.regressions.AllPassingRegressionTests;
import com.ibm.team.repository.client.tests.rest.AllRestTests;
import com.ibm.team.repository.client.tests.transport.AllTransportTests;
import com.ibm.team.repository.client.tests.util.ContentSourceTest;
import com.ibm.team.repository.common.nls.tests.EclipseBoundaryBugTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Extends TestSuite directly, so the instance is itself the suite and the constructor fills it.
 */
public class AllContinuousTests extends TestSuite{
	
	/**
	 * Each addTestSuite call adds every test method of that class, while each addTest call nests a
	 * prebuilt suite whose contents are defined by that class's suite() method.
	 */
	public AllContinuousTests() {
		 
		          // a simple end-to-end test
		          addTestSuite(EndToEnd1.class);
		          addTestSuite(CrossCountryTour.class);  
		 
		          // content source tests
		          addTestSuite(ContentSourceTest.class); 
		          addTestSuite(EncodingConvertingInputStreamTest.class);
		 
		          // runs thread pool tests
		          addTestSuite(ThreadPoolTest.class);
		 
		          // all of the client api tests  
		          addTest(AllApiTests.suite());
		 
		          addTestSuite(SaveTests.class);
		          addTestSuite(DeleteTests.class);
		          // AllQueryTests adds the query test classes and the ExhaustiveQueryTests suite.
		          addTest(AllQueryTests.suite());
		 
		          addTestSuite(FeedServiceTests.class);
		          addTestSuite(LocationTests.class);
		          addTestSuite(UriUtilTests.class);
		          addTestSuite(RestClientConnectionTests.class);
		          addTestSuite(LogoutRestServiceTest.class);
		          addTest(AllRestTests.suite());
		 
		          addTest(AllEventsTests.suite()); 
		 
		          addTest(AllItemTypeTests.suite());
		          addTest(AllItemManagerTests.suite());
		          addTest(AllProgressTests.suite());
		          addTest(AllLoginTests.suite());
		          addTestSuite(ThreadCheckSimpleTest.class);
		          addTestSuite(HashComputingInputStreamTest.class);
		          addTestSuite(HashComputingOutputStreamTest.class);
		          addTestSuite(VerifyConvertToInputStreamTests.class);
		 
		          addTestSuite(ContentManagerTest.class);
		          addTestSuite(RepositoryUtilTest.class); 
		          addTestSuite(LicenseClientTests.class); 
		          addTestSuite(MemberPhotoServiceTests.class); 
		          addTestSuite(ItemManagerWithPermissionsTest.class);
		          addTest(AllOAuthTests.suite());
		 
		          addTest(AllAuthTests.suite());
		          
		          
		          // AllClientTestsExtended adds AllLogTests and also AllTests, which includes this
		          // suite, so a run started from AllClientTestsExtended executes the log tests
		          // twice.
		          addTest(AllLogTests.suite());
		 
		          // regression (stability and function)
		          addTest(AllPassingRegressionTests.suite());
		 
		          addTest(AllTransportTests.suite());
		 
		          addTest(AllCommonTests.suite());
		 
		          addTestSuite(ServiceWebpageTest.class);
		          addTest(AllLinksTests.suite());
		          addTestSuite(ClientBasedConfigPropertyUpdateTest.class);
		           
		          addTestSuite(ClientBasedTransactionalCacheTest.class);
		          // Not every test in this suite comes from the client tests package; this one is
		          // imported from the common nls tests package.
		          addTestSuite(EclipseBoundaryBugTestCase.class);
		 
		           addTestSuite(RetryTest.class);
		           
		           
		           addTestSuite(MigrationProgressRestServiceTests.class);
	}
	
	/**
	 * Called by AllTests when it builds the top-level suite; each call constructs the whole test
	 * tree again.
	 */
	public static Test suite() {
		return new AllContinuousTests();
	}
}
