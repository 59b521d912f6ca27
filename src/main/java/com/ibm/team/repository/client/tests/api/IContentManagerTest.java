/*
 * Tests IContentManager through the content manager of the connection from getCurrentRepository().
 * Only teamRepository() is exercised: it must return a repository with the connection's URI and
 * must still be callable after the connection logs out. The content store and retrieve tests are
 * placeholders that only call warnUnimpl. The logout changes the connection's state, so the test
 * logs back in from a finally block.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IContentManager}
 */
public class IContentManagerTest extends ApiTestCase {
	/**
	 * The method names spell out the parameter types of the methods they cover in JVM descriptor
	 * style, where J marks a long parameter.
	 */
	public void test_retrieveContentLcom_ibm_team_core_IContentLjava_io_OutputStreamLorg_eclipse_core_runtime_IProgressMonitor() throws Exception {
		warnUnimpl("Test test_retrieveContentLcom_ibm_team_core_IContentLjava_io_OutputStreamLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_retrieveContentStreamLcom_ibm_team_core_IContentLorg_eclipse_core_runtime_IProgressMonitor() throws Exception {
		warnUnimpl("Test test_retrieveContentStreamLcom_ibm_team_core_IContentLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_storeContentLjava_io_InputStreamJLorg_eclipse_core_runtime_IProgressMonitor() throws Exception {
		warnUnimpl("Test test_storeContentLjava_io_InputStreamJLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_storeContentLjava_io_InputStreamLorg_eclipse_core_runtime_IProgressMonitor() throws Exception {
		warnUnimpl("Test test_storeContentLjava_io_InputStreamLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_storeContentLjava_lang_StringLjava_lang_StringLjava_io_InputStreamJLorg_eclipse_core_runtime_IProgressMonitor() throws Exception {
		warnUnimpl("Test test_storeContentLjava_lang_StringLjava_lang_StringLjava_io_InputStreamJLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_storeContentLjava_lang_StringLjava_lang_StringLjava_io_InputStreamLorg_eclipse_core_runtime_IProgressMonitor() throws Exception {
		warnUnimpl("Test test_storeContentLjava_lang_StringLjava_lang_StringLjava_io_InputStreamLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.IContentManager#teamRepository()
	 */
	public void test_teamRepository() throws Exception {
		ITeamRepository connection = getCurrentRepository();

		IContentManager manager = connection.contentManager();
		
		// The manager's repository is matched to the connection by repository URI, not by object
		// identity.
		assertNotNull(manager.teamRepository());
		assertEquals(connection.getRepositoryURI(),manager.teamRepository().getRepositoryURI());
		// After logout the manager must still answer teamRepository(); any exception it throws is
		// turned into a test failure by fail().
		connection.logout();
		try {
			manager.teamRepository();
		}
		catch (Exception e) {
			fail();
		}
		finally {
			// login(null) runs in finally, so the connection is logged in again whether the check
			// passes or fails.
			connection.login(null);
		}
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IContentManagerTest");
		suite.addTestSuite(IContentManagerTest.class);
		return suite;
	}
}
