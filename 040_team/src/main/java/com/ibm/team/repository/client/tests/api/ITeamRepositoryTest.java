/*
 * Exercises ITeamRepository against a live repository by reading the total service call count from
 * statistics() before and after an accessor and asserting the two counts match, which shows the
 * accessor answered without a server call. Most checked accessors are then called again after
 * logout(), inside try/finally blocks that call login(null), so the repository is logged in again
 * whether or not the post-logout assertion passes. suite() gathers the test methods of this class
 * into one JUnit suite.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the interface ITeamRepository
 * 
 * @see com.ibm.team.repository.client.ITeamRepository
 */
public class ITeamRepositoryTest extends ApiTestCase
{

	/**
	 * Constructor for ITeamRepositoryTest.
	 */
	public ITeamRepositoryTest()
	{
		super();
	}

	public void test_addLoginParticipantLcom_ibm_team_core_client_ITeamRepository$ILoginParticipant() throws Exception
	{
		warnUnimpl("Test test_addLoginParticipantLcom_ibm_team_core_client_ITeamRepository$ILoginParticipant not written");
	}

	public void test_contentManager() throws Exception
	{
		ITeamRepository trial = getCurrentRepository();

		// Reading the counter on both sides of contentManager() means any service call made by
		// that accessor would make before and after differ and fail the first assertion.
		long before = trial.statistics().getTotalServiceCallCount();
		IContentManager mgr = trial.contentManager();
		long after = trial.statistics().getTotalServiceCallCount();
		assertTrue("@ShortOp contacted server", before==after);

		assertTrue("Content manager must not be null.", mgr!=null);
		// The manager must point back to the repository it came from, compared by equals.
		assertEquals(trial, mgr.teamRepository());

		// Minimal test stuff
		trial.logout();
		// After logout the accessor must still return a manager; the finally block logs back in
		// even if this assertion throws, so the repository is not left logged out.
		try
		{
			assertNotNull(trial.contentManager());
		}
		finally
		{
			trial.login(null);
		}
	}

	public void test_getAutoLogin() throws Exception
	{
		warnUnimpl("Test test_getAutoLogin not written");
	}

	public void test_getComponentInterfaceLjava_lang_Class() throws Exception
	{
		warnUnimpl("Test test_getComponentInterfaceLjava_lang_Class not written");
	}

	public void test_getLastError() throws Exception
	{
		warnUnimpl("Test test_getLastError not written");
	}

	public void test_getName() throws Exception
	{
		warnUnimpl("Test test_getName not written");
	}

	public void test_getRepositoryURI() throws Exception
	{
		ITeamRepository trial = getCurrentRepository();

		long before = trial.statistics().getTotalServiceCallCount();
		String name = trial.getRepositoryURI();
		long after = trial.statistics().getTotalServiceCallCount();
		assertTrue("@ShortOp contacted server", before==after);
		assertTrue(name!=null);

		// Minimal test stuff
		trial.logout();
		// The URI must stay available while logged out.
		try
		{
			assertNotNull(trial.getRepositoryURI());
		}
		finally
		{
			trial.login(null);
		}
	}

	public void test_getSavePassword() throws Exception
	{
		warnUnimpl("Test test_getSavePassword not written");
	}

	public void test_getServerRoundTripCounter() throws Exception
	{
		ITeamRepository trial = getCurrentRepository();

		// Two back-to-back reads must match, showing that reading the counter does not itself
		// count as a service call; the other tests rely on this when they bracket an accessor with
		// two reads.
		long before1 = trial.statistics().getTotalServiceCallCount();
		long before2 = trial.statistics().getTotalServiceCallCount();
		assertTrue("@ShortOp contacted server", before1 == before2);

		// Minimal test stuff
		trial.logout();
		try
		{
			// Only checks that reading the counter after logout does not throw; the value is
			// discarded.
			trial.statistics().getTotalServiceCallCount();
		}
		finally
		{
			trial.login(null);
		}
	}

	public void test_getState() throws Exception
	{
		warnUnimpl("Test test_getState not written");
	}

	public void test_itemManager() throws Exception
	{
		warnUnimpl("Test test_itemManager not written");
	}

	public void test_loggedIn() throws Exception
	{
		// Uses a repository from Helper.login() rather than getCurrentRepository(), and unlike the
		// other tests does not log back in after the logout at the end.
		ITeamRepository trial = Helper.login();

		long before = trial.statistics().getTotalServiceCallCount();
		assertTrue(trial.loggedIn());
		long after = trial.statistics().getTotalServiceCallCount();
		assertTrue("@ShortOp contacted server", before==after);

		trial.logout();
		assertTrue(!trial.loggedIn());
	}

	public void test_loggedInContributor() throws Exception
	{
		ITeamRepository trial = getCurrentRepository();

		long before = trial.statistics().getTotalServiceCallCount();
		IContributor guy = trial.loggedInContributor();
		long after = trial.statistics().getTotalServiceCallCount();
		assertTrue("@ShortOp contacted server", before==after);

		assertTrue(guy!=null);
		// The logged-in contributor's name must equal the user id that Helper supplies.
		assertTrue(guy.getName().equals(Helper.getUserId()));

		// Minimal test stuff
		trial.logout();
		// Unlike the other accessors checked here, loggedInContributor() must return null once
		// logged out.
		try
		{
			assertNull(trial.loggedInContributor());
		}
		finally
		{
			trial.login(null);
		}
	}

	public void test_loginZLorg_eclipse_core_runtime_IProgressMonitor() throws Exception
	{
		warnUnimpl("Test test_loginZLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_logoutLorg_eclipse_core_runtime_IProgressMonitor() throws Exception
	{
		warnUnimpl("Test test_logoutLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_registerLoginHandlerLcom_ibm_team_core_client_ITeamRepository$ILoginHandler() throws Exception
	{
	}

	public void test_removeLoginParticipantLcom_ibm_team_core_client_ITeamRepository$ILoginParticipant() throws Exception
	{
		warnUnimpl("Test test_removeLoginParticipantLcom_ibm_team_core_client_ITeamRepository$ILoginParticipant not written");
	}

	public void test_root() throws Exception
	{
		ITeamRepository trial = getCurrentRepository();

		long before = trial.statistics().getTotalServiceCallCount();
		IRepositoryRoot root = trial.root();
		long after = trial.statistics().getTotalServiceCallCount();
		assertTrue("@ShortOp contacted server", before==after);

		// Both conditions sit in one assertion, so a failure does not say whether the login state
		// or the root was wrong.
		assertTrue(trial.loggedIn() && root!=null);

		// Minimal test stuff
		trial.logout();
		try
		{
			assertNotNull(trial.root());
		}
		finally
		{
			trial.login(null);
		}
	}

	public void test_setAutoLoginZ() throws Exception
	{
		warnUnimpl("Test test_setAutoLoginZ not written");
	}

	public void test_setNameLjava_lang_String() throws Exception
	{
		warnUnimpl("Test test_setNameLjava_lang_String not written");
	}

	public void test_setSavePasswordZ() throws Exception
	{
		warnUnimpl("Test test_setSavePasswordZ not written");
	}

	public static Test suite()
	{
		// addTestSuite picks up every public no-argument method of this class whose name starts
		// with test, including those that only call warnUnimpl.
		TestSuite suite = new TestSuite("ITeamRepositoryTest");
		suite.addTestSuite(ITeamRepositoryTest.class);		
		return suite;
	}
}
