/*
 * Login and logout tests run against the server from Helper.getServerUri, plus an unreachable
 * local port for the failure and cancellation cases. Most tests get a fresh unmanaged repository
 * through getRepo, which asserts that it starts logged out and installs Helper's default login
 * handler; tests needing another identity then register their own handler. Assertions cover state
 * and error_state property events, error-state clearing, cancellation through a progress monitor,
 * and whether the logged-in contributor and repository root stay the same instance across logout
 * and login. The archived-user test changes shared server data as TestJazzAdmin1 and restores it
 * in a finally block.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.events.EventsTest;
import com.ibm.team.repository.client.tests.progress.ProgressTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.tests.util.Barrier;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.tests.UserRegistryAccess;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.util.List;

import junit.framework.TestCase;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Tests that require no initial login.
 */
public class LoginTest extends TestCase {

	/**
	 * The error and cancellation tests expect login to fail against this address, and pair it with
	 * connection timeouts of 1 or 20.
	 */
	public static final String BAD_SERVER_URI = "http://localhost:65531";
	
	public LoginTest(String name) {
		super(name);
	}

	/**
	 * Runs in this order: check that the test users exist, log in once as TestJazzUser1, archive
	 * that user, expect login to fail, then unarchive the user and log in again.
	 */
	public void testFailedLoginForArchivedUser() throws TeamRepositoryException {
		checkTestUsersExist();
		
		// first, login as Jazz user so that we have an active session token cached
		loginAsJazzUser();
		
		try {
			archiveJazzUser();
			attemptLoginAsArchivedJazzUser();
		} finally {
			// Restoring in finally keeps the shared TestJazzUser1 account unarchived for other
			// tests even when the failed-login check itself fails.
			restoreJazzUser();
		}
		
		// try logging in again to ensure that we're not still able to use the cached session token  
		loginAsJazzUser();
	}
	
	/**
	 * Logs in as ADMIN/ADMIN and turns an ItemNotFoundException for TestJazzAdmin1 or
	 * TestJazzUser1 into a test failure; the finally logs out whether or not the checks pass.
	 */
	private void checkTestUsersExist() throws TeamRepositoryException {
		ITeamRepository repo = null;
		try {
			repo = getTeamRepoForLoggingIn("ADMIN", "ADMIN");
			repo.login(null);
			try {
				IContributor jazzAdmin = repo.contributorManager().fetchContributorByUserId("TestJazzAdmin1", null);
				assertNotNull("Test users must exist in the database", jazzAdmin);
				
				IContributor jazzUser = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
				assertNotNull("Test users must exist in the database", jazzUser);
				
			} catch (ItemNotFoundException e) {
				fail("Test users must exist in the database");
			}
		} finally {
			if (repo != null) {
				repo.logout();
			}
		}
		
	}

	private void restoreJazzUser() throws TeamRepositoryException {
		setJazzUserArchived("TestJazzUser1", false);
	}

	/**
	 * Only an AuthenticationException counts as success, and any other TeamRepositoryException
	 * fails with its text. The fail after login throws an assertion error that neither catch
	 * handles, so a successful login fails the test. The return inside the expected catch still
	 * runs the finally, so the repository is logged out.
	 */
	private void attemptLoginAsArchivedJazzUser() {
		ITeamRepository repo = null;
		try {
			String id = "TestJazzUser1";
			repo = getTeamRepoForLoggingIn(id, id);
			repo.login(null);
			fail("should have failed login for archived user");
		} catch (AuthenticationException e) {
			// expected
			return;
		} catch (TeamRepositoryException tre) {
			fail("should have caught AuthenticationException but was: " + tre.toString());
		} finally {
			if (repo != null) {
				repo.logout();
			}
		}		
	}

	private void archiveJazzUser() throws TeamRepositoryException {
		setJazzUserArchived("TestJazzUser1", true);
	}

	/**
	 * Logs in as TestJazzAdmin1, fetches the contributor by user id, and saves a working copy with
	 * the archived flag changed; logout happens in the finally.
	 */
	private void setJazzUserArchived(String id, boolean archived) throws TeamRepositoryException {
		ITeamRepository repo = null;
		try {
			String admin = "TestJazzAdmin1";
			repo = getTeamRepoForLoggingIn(admin, admin);
			repo.login(null);			
			IContributor jazzUser = repo.contributorManager().fetchContributorByUserId(id, null);
			jazzUser = (IContributor) jazzUser.getWorkingCopy();
			jazzUser.setArchived(archived);
			repo.contributorManager().saveContributor(jazzUser, null);
		} finally {
			if (repo != null) {
				repo.logout();
			}
		}
				
	}

	/**
	 * Fetching TestJazzGuest1 after login checks that the session can make a real server call, not
	 * just that the login state changed.
	 */
	private void loginAsJazzUser() throws TeamRepositoryException {
		ITeamRepository repo = null;
		try {
			String id = "TestJazzUser1";
			repo = getTeamRepoForLoggingIn(id, id);
			repo.login(null);
			assertTrue(repo.loggedIn());
			
			// get a test contributor to verify user registry interaction is successful
			IContributor fetched = repo.contributorManager().fetchContributorByUserId("TestJazzGuest1", null);
			assertNotNull(fetched);
		} finally {
			if (repo != null) {
				repo.logout();
			}
		}		
	}

	/**
	 * Create an unmanaged team repo with a username/password
	 * @param userId
	 * @param password
	 * @return
	 */
	private ITeamRepository getTeamRepoForLoggingIn(String userId, String password) {
		// getRepo has already asserted that the repository starts logged out and registered the
		// default handler; this call then registers a handler for the given credentials.
		ITeamRepository repo = getRepo(Helper.getServerUri());
		Helper.initLoginHandler(repo, userId, password);
		return repo; 
	}

	/**
	 * Expects exactly two state events from one login, with new values 0 then 1, and reads them
	 * only after EventsTest.waitFor(repo) returns.
	 */
	public void testLoginStateEvents() throws TeamRepositoryException {
		ITeamRepository repo = getRepo(Helper.getServerUri());
		EventsTest.Logger logger = new EventsTest.Logger();
		repo.addGenericListener("state", logger);
		assertFalse(repo.loggedIn());
		repo.login(null);
		EventsTest.waitFor(repo);
		assertEquals(logger.getEvents().length, 2);
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[0]).getProperty(), "state");
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[0]).getNewValue(), Integer.valueOf(0));
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[1]).getProperty(), "state");
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[1]).getNewValue(), Integer.valueOf(1));
		assertTrue(repo.loggedIn());
	}
	
	/**
	 * The listener is added after login, so only logout's events are counted: exactly two, with
	 * new values 2 then 3.
	 */
	public void testLogoutStateEvents() throws TeamRepositoryException {
		ITeamRepository repo = getRepo(Helper.getServerUri());
		repo.login(null);
		EventsTest.Logger logger = new EventsTest.Logger();
		repo.addGenericListener("state", logger);
		repo.logout();
		EventsTest.waitFor(repo);
		assertEquals(logger.getEvents().length, 2);
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[0]).getProperty(), "state");
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[0]).getNewValue(), Integer.valueOf(2));
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[1]).getProperty(), "state");
		assertEquals(((IPropertyChangeEvent)logger.getEvents()[1]).getNewValue(), Integer.valueOf(3));
		assertTrue(!repo.loggedIn());
	}
	
	/**
	 * With a port that does not answer and a one-second timeout, login must throw. The test then
	 * expects five error_state events but checks only the first, whose new value must be 1. The
	 * repository must end with error state 1 and state 3, the state it started in.
	 */
	public void testErrorStates() {
		ITeamRepository repo = getRepo(BAD_SERVER_URI);
		repo.setConnectionTimeout(1);
		assertEquals(repo.getErrorState(), 0);
		assertEquals(repo.getState(), 3);
		EventsTest.Logger logger = new EventsTest.Logger();
		repo.addGenericListener("error_state", logger);
		try {
			repo.login(null);
			fail();
		}
		catch (TeamRepositoryException e) {
			//expect to get here
		}
		EventsTest.waitFor(repo);
		
		int eventCount = 0;
		assertEquals(5, logger.getEvents().length);
		assertEquals("error_state", ((IPropertyChangeEvent)logger.getEvents()[eventCount]).getProperty());
		assertEquals(Integer.valueOf(1), ((IPropertyChangeEvent)logger.getEvents()[eventCount]).getNewValue());
		
		assertEquals(1, repo.getErrorState());
		assertEquals(3, repo.getState());
	}
	
	/**
	 * Forces error state 1 through the internal TeamRepository class, then logs in to the real
	 * server. Exceptions from login are swallowed, but the assertions that follow still require
	 * state 1, so the login must succeed and reset the error state to 0.
	 */
	public void testErrorStateClearing() throws TeamRepositoryException {
		ITeamRepository repo = getRepo(Helper.getServerUri());
		repo.setConnectionTimeout(1);
		assertEquals(repo.getErrorState(), 0);
		assertEquals(repo.getState(), 3);
		((TeamRepository)repo).setErrorState(1, null);
		
		try {
			repo.login(null);
		}
		catch (TeamRepositoryException e) {
			//expected
		}
		
		//Errors should be cleared on login
		assertEquals(repo.getErrorState(), 0);
		assertEquals(repo.getState(), 1);
		
		((TeamRepository)repo).setErrorState(1, null);
		
		// After error state 1 is forced again, fetching the logged-in contributor checks that an
		// ordinary call also resets it; the fetched item itself is not checked.
		IContributor c = repo.loggedInContributor();
		c = (IContributor) repo.itemManager().fetchCompleteItem(c, 2, null);
		
		//Make sure errors are cleared on call
		assertEquals(repo.getErrorState(), 0);
		assertEquals(repo.getState(), 1);
	}
	
	/**
	 * The monitor counts worked calls and reports cancellation from the second call on, so login
	 * against the unreachable address is cancelled while it runs. Only an
	 * OperationCanceledException with the repository still logged out passes. A caught
	 * TeamRepositoryException falls through to the final fail, and a login that returns fails at
	 * once.
	 */
	public void testLoopLoginCancels() {
		ProgressTest.ProgressMonitor monitor = new ProgressTest.ProgressMonitor() {
			private boolean cancel = false;
			private int calls = 0;
			public void worked(int work) {
				super.worked(work);
				this.calls++;
				if (calls == 2) {
					cancel = true;
				}
			}
			public boolean isCanceled() {
				return cancel;
			}
		};
		ITeamRepository repo = getRepo(LoginTest.BAD_SERVER_URI);
		repo.setConnectionTimeout(1);
		try {
			repo.login(monitor);
			fail();
		}
		catch (TeamRepositoryException e) {
			//expect to get here
		}
		catch (OperationCanceledException e) {
			assertTrue(monitor.isCanceled());
			assertFalse(repo.loggedIn());
			return;
		}
		fail();
	}
	
	/**
	 * Runs login in a worker thread. A second thread spins until the repository's total service
	 * call count moves past the value read before login, takes that as the sign that login has
	 * started, and then cancels the monitor. As in the loop test, the worker passes only on
	 * OperationCanceledException with the repository still logged out.
	 */
	public void testLoginCancels() throws InterruptedException {
		final ProgressTest.ProgressMonitor monitor = new ProgressTest.ProgressMonitor();
		final ITeamRepository repo = getRepo(BAD_SERVER_URI);
		repo.setConnectionTimeout(20);
		
		//add a statistics listener before login
		repo.statistics().addGenericListener("totalServiceCallCount", new IListener() {
			public void handleEvents(List events) {}
		});
		
		//get the count of service calls before Login
		final long counter = repo.statistics().getTotalServiceCallCount();
		
		//this thread waits until the service call count changes, i.e. login has been called
		Thread canceler = new Thread(new Runnable() {
			public void run() {
				while (repo.statistics().getTotalServiceCallCount() == counter);
					
				//cancel the repository login after login is called, but before the bogus uri times out
				monitor.setCanceled(true);
			}
		});
		
		//This thread will be blocked on login
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					repo.login(monitor);
					fail();
				}
				catch (TeamRepositoryException e) {
					//Expect to get here
				}
				catch (OperationCanceledException e) {
					assertTrue(monitor.isCanceled());
					assertFalse(repo.loggedIn());
					return;
				}
				fail();
			}
		});
		
		canceler.start();
		worker.start();
		
		// Joining both threads keeps the test method from returning while the login or the spin
		// loop is still running.
		canceler.join();
		worker.join();
	}
	
	/**
	 * Test that we login on demand when a service method is invoked on a proxy.
	 */
	public void testLoginExceptionFromServiceInterface() throws TeamRepositoryException, TeamRepositoryException {
		// The first saveContributor through the service proxy, made while logged out, must throw a
		// TeamRepositoryException. The same contributor must then save once login has been called
		// explicitly.
		ITeamRepository repo = getRepo(Helper.getServerUri()); 
		TestClientLibrary tcl = (TestClientLibrary)repo.getClientLibrary(TestClientLibrary.class);
		assertNotNull(tcl);
		assertEquals(tcl.getContext().teamRepository(), repo);
		assertFalse(repo.loggedIn());
		IContributorService repoService = (IContributorService)tcl.getContext().getServiceInterface(IContributorService.class);
		
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributor.setName(Helper.uniqueName("none"));
		contributor.setUserId(contributor.getName());
		contributor.setEmailAddress(contributor.getName());
		
		//saveContributor is is not processed client side and gets left to the server to handle
		//the expectation is the result will exception
		try{
			repoService.saveContributor(contributor);
			fail();
		}catch(TeamRepositoryException e){
			
		}
		
		//now that we've logged in we can actually save the contributor
		repo.login(null);
		repoService.saveContributor(contributor);
	}
	
	/**
	 * The main thread logs in before joining the barrier, so the second thread's login runs
	 * against a repository that is already logged in. Until that thread sets the shared flag, the
	 * main thread keeps asserting loggedIn, so the concurrent second login must never drop the
	 * existing session.
	 */
	public void testMultipleLogins() throws TeamRepositoryException, Barrier.BarrierTimeoutException, InterruptedException {
		final ITeamRepository repo = getRepo(Helper.getServerUri());
		final Barrier barrier = new Barrier(2, new String[] {"mainLogin"}, 10000);
		// The one-element array lets the anonymous thread write a result the main thread can read;
		// the write is made while holding the array's monitor.
		final boolean[] loggedin = new boolean[1];
		Thread t2 = new Thread(new Runnable() {
			public void run() {
				try {
					barrier.join("mainLogin");
					repo.login(null);
					assertTrue(repo.loggedIn());
					synchronized (loggedin) {
						loggedin[0]=true;
					}
				} catch (Throwable e) {
					fail();
				}
			}
		});
		t2.start();
		repo.login(null);
		barrier.join("mainLogin");
		while (!loggedin[0]) {
			assertTrue(repo.loggedIn());
		}
		
	}
	
	public void testLoginContributorIsShared() throws TeamRepositoryException {
		ITeamRepository repo1 = getRepo(Helper.getServerUri());
		repo1.login(null);
		IContributor c1 = repo1.loggedInContributor();
		assertNotNull(c1);
		assertTrue(c1.isComplete());	
		repo1.logout();
		repo1.login(null);
		IContributor c2 = repo1.loggedInContributor();
		assertNotNull(c2);
		assertTrue(c2.isComplete());
		// assertSame requires the identical contributor object after logout and login on the same
		// repository, not just an equal one.
		assertSame(c1, c2);
	}
	
	public void testLoginUserIdStable() throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(Helper.getServerUri());
		assertTrue(!repo.loggedIn());
		// The inline handler logs in as TestJazzAdmin1, and an AuthenticationException becomes a
		// plain failure. A second repository from getRepo must then report a user id equal to its
		// logged-in contributor's.
		repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
				return new ITeamRepository.ILoginHandler.ILoginInfo() {

					public String getUserId() {
						return "TestJazzAdmin1";
					}

					public String getPassword() {
						return "TestJazzAdmin1";
					}
					
				};
			}
			
		});
		try {
			repo.login(null);
		} catch (AuthenticationException e) {
			fail();
		}
		assertTrue(repo.loggedIn());
		assertEquals(repo.getUserId(), "TestJazzAdmin1");
		
		ITeamRepository repo1 = getRepo(Helper.getServerUri());
		repo1.login(null);
		assertEquals(repo1.getUserId(), repo1.loggedInContributor().getUserId());
	}
	
	public void testRepositoryRootIsShared() throws TeamRepositoryException {
		ITeamRepository repo1 = getRepo(Helper.getServerUri());
		repo1.login(null);
		IRepositoryRoot r1 = repo1.root();
		assertNotNull(r1);
		repo1.logout();
		repo1.login(null);
		IRepositoryRoot r2 = repo1.root();
		assertNotNull(r2);
		// As with the contributor, the repository root must be the same instance after logout and
		// login.
		assertSame(r1, r2);
	}
	
	/**
	 * After an alias is added, a lookup by that alias must return the same repository instance;
	 * after it is removed, the alias lookup must throw IllegalArgumentException.
	 */
	public void testAliasRepositoryURIs() {
		ITeamRepository repo1 = TeamPlatform.getTeamRepositoryService().getTeamRepository(Helper.getServerUri(), 2);
		repo1.addAliasRepositoryURI("some alias uri");
		ITeamRepository repo2 = TeamPlatform.getTeamRepositoryService().getTeamRepository("some alias uri", 2);
		assertSame(repo1, repo2);
		repo1.removeAliasRepositoryURI("some alias uri");
		try {
			TeamPlatform.getTeamRepositoryService().getTeamRepository("some alias uri", 2);
			fail();
		}
		catch (IllegalArgumentException ex) {
			//expected
		}
	}
	
	/**
	 * The counter counts handleEvents calls, and each call can deliver a list of events, so the
	 * test only asserts that the count grows after login and grows again after logout. It waits on
	 * both the repository and the service before each read.
	 */
	public void testAllLoginStateEvents() throws TeamRepositoryException {
		ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		final int counter[] = new int[1];
		IListener listener = new IListener() {
			public void handleEvents(List events) {
				counter[0]++;
			}
		};
		service.addGenericListener("state", listener);
		ITeamRepository repo = getRepo(Helper.getServerUri());
		repo.login(null);
		EventsTest.waitFor(repo);
		EventsTest.waitFor(service);
		int c = counter[0];
		assertTrue(c > 0);
		repo.logout();
		EventsTest.waitFor(repo);
		EventsTest.waitFor(service);
		assertTrue(counter[0] > c);
	}
	
	/**
	 * Logs in with the default handler and creates a contributor whose user id, name and email are
	 * the same UUID-based value, then adds that user to the external registry in the JazzGuests
	 * group. It logs in as the new user and checks getUserId. It then switches back to Helper's
	 * default identity and checks that the user id returns to Helper.getUserId().
	 */
	@UserRegistryAccess
	public void testUserIdChange() throws TeamRepositoryException {
		ITeamRepository repo = getRepo(Helper.getServerUri());
		repo.login(null);
		IContributor c = (IContributor)IContributor.ITEM_TYPE.createItem();
		String value = "TestUser" + UUID.generate().getUuidValue();
		c.setUserId(value);
		c.setName(value);
		c.setEmailAddress(value);
		repo.contributorManager().saveContributor(c, null);
		createExternalReaderUser(c, repo);
		repo.logout();
		repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
				return new ITeamRepository.ILoginHandler.ILoginInfo() {
					public String getUserId() {
						return c.getUserId();
					}
					public String getPassword() {
						return "";
					}
				};
			}
		});
		repo.login(null);
		assertEquals(repo.getUserId(),c.getName());
		repo.logout();
		Helper.initLoginHandler(repo);
		repo.login(null);
		assertEquals(repo.getUserId(), Helper.getUserId());
	}

	/**
	 * Reaches the external user registry through the internal TeamRepository class, so the
	 * repository passed in must be that implementation or the cast throws.
	 */
	private void createExternalReaderUser(IContributor contributor, ITeamRepository repository) throws TeamRepositoryException{
		IExternalUserRegistryService externalUserRegistryService = ((TeamRepository)repository).getExternalUserRegistryService();

		externalUserRegistryService.addExternalUser(contributor.getUserId(), "password", contributor.getName(), contributor.getEmailAddress(),
				new String[]{"JazzGuests"});
	}
	
	/**
	 * Each caller gets an unmanaged repository that must start logged out, with Helper's default
	 * login handler registered.
	 */
	private ITeamRepository getRepo(String uri) {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);
		assertTrue(!repo.loggedIn());
		Helper.initLoginHandler(repo);
		return repo;
	}
	
}
