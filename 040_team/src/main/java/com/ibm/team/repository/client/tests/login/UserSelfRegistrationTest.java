/*
 * Tests server-side user self-registration against a live repository. Each scenario adds an
 * external user to the user registry, logs the client in as that user, then runs an assertion
 * block that checks whether a contributor record was created and which licenses it got. The
 * contributor and the external user are then removed. A REST config client built in setUp with
 * TestJazzAdmin1 credentials switches self-registration, the notification mail port and the admin
 * email addresses on the server. Tests that change server settings undo them in finally blocks,
 * and license tests wrap the whole scenario in a Runnable that installs license jars and removes
 * them afterwards.
 */
package com.ibm.team.repository.client.tests.login;

import com.dumbster.smtp.SimpleSmtpServer;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ILicensesInfo;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.UserRegistryAccess;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Each test that enables self-registration or sets default licenses turns them off or clears them
 * again in a finally block, so the next test starts with registration disabled.
 */
@Secure @UserRegistryAccess
public class UserSelfRegistrationTest extends AbstractAutoLoginClientTest {
	/**
	 * When set as the only default license id, this is the single license the new contributor must
	 * hold; in the multi-license test it must be the first one.
	 */
	private final String TEST_DEVELOPER_LICENSE =
		"com.ibm.team.repository.test.developer"; //$NON-NLS-1$
    /**
     * Second default license id in the multi-license test, expected at index 1 of the assigned
     * licenses.
     */
    private final String TEST_DEVELOPER_LICENSE2 =
        "com.ibm.team.repository.test.developer-2"; //$NON-NLS-1$

	public UserSelfRegistrationTest(String name) {
        super(name);
    }

	/**
	 * Assigned in setUp and used by enableSelfRegistrationOnServer and startEmailServer, so
	 * neither can be called before setUp has run.
	 */
	private SelfRegistrationConfigClient configClient = null;

    /**
     * Every generated external user gets this same password, and the login in
     * runSelfRegistrationTest uses it too.
     */
    private static final String USER_PASSWORD = "password"; //$NON-NLS-1$

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // A separate team server object with admin credentials is built here, apart from repo, so
        // configuration calls do not depend on which user repo is logged in as; the cast is needed
        // because TeamRawRestServiceClient takes a RemoteTeamServer.
        ITeamServer teamServer= TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        teamServer.setCredentials("TestJazzAdmin1", "TestJazzAdmin1"); //$NON-NLS-1$ //$NON-NLS-2$
        TeamRawRestServiceClient restClient =  new TeamRawRestServiceClient((RemoteTeamServer)teamServer);

        configClient = new SelfRegistrationConfigClient(restClient, getRepositoryURI());
    }

    /**
     * Self-registration is never enabled here, so the login by an unknown contributor is expected
     * to fail and no contributor record to exist.
     */
    public void testSelfRegistrationDisabledByDefault() throws TeamRepositoryException {
    	runSelfRegistrationTest(false, false, true);
    }


	/**
	 * The finally block turns registration off again even if an assertion fails, so other tests
	 * see the default.
	 */
	public void testSelfRegistration() throws TeamRepositoryException {
		enableSelfRegistrationOnServer(true);
		try {
			runSelfRegistrationTest(true, false, false);
		} finally {
			enableSelfRegistrationOnServer(false);
		}
	}

    public void testSelfRegistrationWithEmailNotification() throws TeamRepositoryException {
        enableSelfRegistrationOnServer(true);
        SimpleSmtpServer smtpServer = null;
        try {
            // The mail server must be configured and listening before the login, because the
            // registration happens during that login.
            smtpServer = startEmailServer("notify@mail.example");
        } catch (Exception ex) {
            throw new TeamRepositoryException(ex);
        }

        try {
            runSelfRegistrationTest(true, false, false);
            // Exactly one message means a single notification was sent to the single configured
            // address.
            assertEquals("Expected to have an email message for new user self registration", 1, smtpServer.getReceivedEmailSize());
        } finally {
            enableSelfRegistrationOnServer(false);
            smtpServer.stop();
        }
    }

    /**
     * With an empty address list the server is expected to send nothing even though notifications
     * are enabled.
     */
    public void testSelfRegistrationWithEmailNotification_NoEmailAddresses() throws TeamRepositoryException {
        enableSelfRegistrationOnServer(true);
        SimpleSmtpServer smtpServer = null;
        try {
            smtpServer = startEmailServer("");
        } catch (Exception ex) {
            throw new TeamRepositoryException(ex);
        }

        try {
            runSelfRegistrationTest(true, false, false);
            assertEquals("Did not expect email", 0, smtpServer.getReceivedEmailSize());
        } finally {
            enableSelfRegistrationOnServer(false);
            smtpServer.stop();
        }
    }

	private ILicenseAdminService getLicenseAdminService() {
		// The cast to the internal TeamRepository is what exposes getServiceInterface.
		return (ILicenseAdminService) ((TeamRepository)repo).getServiceInterface(ILicenseAdminService.class);
	}

	/**
	 * The order is: copy the license resources to temp files, add them through the admin service,
	 * run r, remove every license type the add call reported, and finally delete the temp files.
	 * Because Runnable cannot throw checked exceptions, callers capture them themselves.
	 */
	private void withGoodDeveloperKeyInstalled(Runnable r, String ... licenseFiles)
	throws TeamRepositoryException, IOException {
		List<File> files = getLocalFileName(licenseFiles);
		try {
			List<String> fileNames = new ArrayList<String>(files.size());
			for (File tempFile : files) {
				fileNames.add(tempFile.getAbsolutePath());
			}
			ILicensesInfo licenseInfo =
				getLicenseAdminService().addLicenses(fileNames.toArray(new String[fileNames.size()]), true);
			try {
				r.run();
			}
			finally {
                // Only the license types returned by addLicenses are removed, each looked up by
                // its id.
                Iterator iter = licenseInfo.getTypes().iterator();
                while (iter.hasNext()) {
                    String type = ((IContributorLicenseType)iter.next()).getId();
                    getLicenseAdminService().removeLicenseById(type);
                }
			}
		}
		finally {
			for (File tempFile : files) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Each name is first resolved relative to this class and then relative to the runtime class,
	 * so a subclass in another package can supply its own resources. Each resource is copied into
	 * its own new temp file.
	 */
	protected List<File> getLocalFileName(String ...licenseKeyResourceNames)
	throws IOException {
		ArrayList<File> files = new ArrayList<File>();
		for (String licenseKeyResourceName : licenseKeyResourceNames) {
			URL licenseKeyURL =
				UserSelfRegistrationTest.class.getResource(licenseKeyResourceName);
			if (licenseKeyURL == null)
				licenseKeyURL =
					this.getClass().getResource(licenseKeyResourceName);
			File tempFile = File.createTempFile("test", "key.jar"); //$NON-NLS-1$ //$NON-NLS-2$
			FileUtils.copyURLToFile(licenseKeyURL, tempFile);
			files.add(tempFile);
		}
		return files;
	}

    /**
     * The default license id names no installed license, yet registration must still create the
     * user and the login must succeed.
     */
    public void testSelfRegistrationDefaultLicenseBadLicenseId()
	throws TeamRepositoryException, IOException {
    	setDefaultLicenseIds(TEST_DEVELOPER_LICENSE +
			"-does-not-exist"); //$NON-NLS-1$
    	try {
			enableSelfRegistrationOnServer(true);
			try {
				runSelfRegistrationTest(true, false, false);
			}
			finally {
				enableSelfRegistrationOnServer(false);
			}
    	}
    	finally {
    		// With no arguments this passes an empty list, which clears the default license ids.
    		setDefaultLicenseIds();
    	}
    }

	public void testSelfRegistrationDefaultLicense()
	throws TeamRepositoryException, IOException {
		// This one-element array lets the anonymous Runnable hand back a checked exception. It is
		// rethrown only after withGoodDeveloperKeyInstalled returns, so the licenses are already
		// removed.
		final TeamRepositoryException[] thrownTRE = new TeamRepositoryException[1];
		withGoodDeveloperKeyInstalled(new Runnable() {
			@Override
			public void run() {
				try {
					setDefaultLicenseIds(TEST_DEVELOPER_LICENSE);
					try {
						enableSelfRegistrationOnServer(true);
						try {
							IRegistrationAssertionBlock userExistsBlock =
								createUserInDbAssertion(true);
							// The license check runs before the user-exists block, because that
							// block deletes the contributor it finds.
							IRegistrationAssertionBlock licenseCheckBlock =
								new IRegistrationAssertionBlock() {
								@Override
								public void assertRegistrationWorkedAsExpected(
										String userId)
								throws TeamRepositoryException {
									IContributor contributor =
										repo.contributorManager().
										fetchContributorByUserId(userId, null);
									String[] assignedLicenses =
										getLicenseAdminService().
										getAssignedLicenses(contributor);
									assertEquals("num assigned licenses", 1, assignedLicenses.length); //$NON-NLS-1$
									assertEquals("assigned license", TEST_DEVELOPER_LICENSE, assignedLicenses[0]); //$NON-NLS-1$
									userExistsBlock.assertRegistrationWorkedAsExpected(userId);
								}
							};
							runSelfRegistrationTest(licenseCheckBlock, false, false);
						}
						finally {
							enableSelfRegistrationOnServer(false);
						}
					}
					finally {
						setDefaultLicenseIds();
					}
				}
				catch (TeamRepositoryException e) {
					thrownTRE[0] = e;
				}
			}
		}, "good-developer-compatible-with-dev-server.jar"); //$NON-NLS-1$
		if (thrownTRE[0] != null)
			throw thrownTRE[0];
	}

	public void testSelfRegistrationMultiDefaultLicense()
	throws TeamRepositoryException, IOException {
		final TeamRepositoryException[] thrownTRE = new TeamRepositoryException[1];
		withGoodDeveloperKeyInstalled(new Runnable() {
			@Override
			public void run() {
				try {
					setDefaultLicenseIds(TEST_DEVELOPER_LICENSE,
                            TEST_DEVELOPER_LICENSE2);
					try {
						enableSelfRegistrationOnServer(true);
						try {
							IRegistrationAssertionBlock userExistsBlock =
								createUserInDbAssertion(true);
							IRegistrationAssertionBlock licenseCheckBlock =
								new IRegistrationAssertionBlock() {
								@Override
								public void assertRegistrationWorkedAsExpected(
										String userId)
								throws TeamRepositoryException {
									IContributor contributor =
										repo.contributorManager().
										fetchContributorByUserId(userId, null);
									String[] assignedLicenses =
										getLicenseAdminService().
										getAssignedLicenses(contributor);
									// The indexes assume the assigned licenses come back in the
									// same order they were passed to setDefaultLicenseIds.
									assertEquals("num assigned licenses", 2, assignedLicenses.length); //$NON-NLS-1$
									assertEquals("assigned license", TEST_DEVELOPER_LICENSE, assignedLicenses[0]); //$NON-NLS-1$
									assertEquals("assigned license", TEST_DEVELOPER_LICENSE2, assignedLicenses[1]); //$NON-NLS-1$
									userExistsBlock.assertRegistrationWorkedAsExpected(userId);
								}
							};
							runSelfRegistrationTest(licenseCheckBlock, false, false);
						}
						finally {
							enableSelfRegistrationOnServer(false);
						}
					}
					finally {
						setDefaultLicenseIds();
					}
				}
				catch (TeamRepositoryException e) {
					thrownTRE[0] = e;
				}
			}
		}, "good-developer-compatible-with-dev-server.jar", //$NON-NLS-1$
		   "good-developer-compatible-with-dev-server-2.jar"); //$NON-NLS-1$
		if (thrownTRE[0] != null)
			throw thrownTRE[0];
	}

	/**
	 * The user is in the JazzAdmins group but registration is disabled: the login is expected to
	 * succeed, yet no contributor record may appear.
	 */
	public void testSelfRegistrationDisabledByDefaultAdmin() throws TeamRepositoryException {
		runSelfRegistrationTest(false, true, false);
	}


	public void testSelfRegistrationAdmin() throws TeamRepositoryException {
		enableSelfRegistrationOnServer(true);
		try {
			runSelfRegistrationTest(true, true, false);
		} finally {
			enableSelfRegistrationOnServer(false);
		}
	}

	/**
	 * The contributor is deleted before the assertion runs, so the cleanup also happens when the
	 * assertion fails and a leftover record cannot affect later tests.
	 */
	private IRegistrationAssertionBlock createUserInDbAssertion(final boolean expectUserCreation) {
		return new IRegistrationAssertionBlock() {

			@Override
			public void assertRegistrationWorkedAsExpected(String userId)
					throws TeamRepositoryException {
				boolean userIsInDatabase = isUserInDatabase(userId);
				if(userIsInDatabase) {
					// cleanup for next test
					removeUserFromDatabase(userId);
				}
				if(expectUserCreation) {
					assertTrue("Self registration should have resulted in a new user", userIsInDatabase); //$NON-NLS-1$
				} else {
					assertFalse("Self registration should not have occurred when disabled", userIsInDatabase); //$NON-NLS-1$
				}
			}
		};
	}

	/**
	 * Shortcut for the common case where only the existence of the contributor is checked.
	 */
	private void runSelfRegistrationTest(boolean expectUserCreation,
			boolean adminUser, boolean loginShouldFail)
	throws TeamRepositoryException {
		runSelfRegistrationTest(createUserInDbAssertion(expectUserCreation),
								adminUser, loginShouldFail);
	}

	/*
	 * Creates an external user with an ID generated from the test name, attempts a login
	 * from the client as that user and then runs the assertion block. The loginShouldFail
	 * parameter determines whether the login is expected to fail or succeed. The external
	 * user is removed afterwards.
	 */
	private void runSelfRegistrationTest(IRegistrationAssertionBlock assertionBlock,
			boolean adminUser, boolean loginShouldFail)
	throws TeamRepositoryException {
		// The name is unique per test and per run, for example
		// UserSelfRegistrationTest_testSelfRegistration_ followed by a fresh UUID, so a record
		// left behind by one run cannot clash with the next.
		String userId = new StringBuilder(
			"UserSelfRegistrationTest_").append(getName()).append(
				"_").append(UUID.generate().getUuidValue()).toString(); //$NON-NLS-1$ //$NON-NLS-2$

		addExternalUser(userId, USER_PASSWORD, adminUser);

		try {
			// temporarilyLogin returns to the admin user after a successful check, so the
			// assertion block fetches and deletes the contributor with admin rights.
			temporarilyLogin(userId, USER_PASSWORD, loginShouldFail);
			// check if a new user was added to the database
    		assertionBlock.assertRegistrationWorkedAsExpected(userId);
		} finally {
			// removeExternalUser logs in as admin again itself if the failed user login left repo
			// logged out.
			removeExternalUser(userId);
		}
	}

    private void setDefaultLicenseIds(
    	String ...defaultLicenseIds)
    throws TeamRepositoryException {
    	setDefaultLicenseIds(Arrays.asList(defaultLicenseIds));
    }

    /**
     * A fresh admin REST client is built on each call because the default license settings go
     * through their own config client type, not configClient.
     */
    private void setDefaultLicenseIds(List<String> defaultLicenseIds)
    throws TeamRepositoryException {
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        teamServer.setCredentials("TestJazzAdmin1", "TestJazzAdmin1"); //$NON-NLS-1$ //$NON-NLS-2$
        TeamRawRestServiceClient restClient =
        	new TeamRawRestServiceClient((RemoteTeamServer)teamServer);

        DefaultLicenseConfigClient config =
        	new DefaultLicenseConfigClient(restClient, getRepositoryURI());
        config.setDefaultLicenseIds(defaultLicenseIds);
    }

	private void enableSelfRegistrationOnServer(boolean enable) throws TeamRepositoryException {
		configClient.enableSelfRegistration(enable);
	}

	/**
	 * If the login assertion in switchUsers fails, the switch back to admin is skipped and the
	 * exception propagates.
	 */
	private void temporarilyLogin(String userId, String userPassword, boolean loginShouldFail) throws TeamRepositoryException {
		switchUsers(userId, userPassword, loginShouldFail);
		// switch back to the administrative user so we can have full test control
		loginAsAdmin();
	}

	private void loginAsAdmin()
	throws TeamRepositoryException {
		switchUsers("TestJazzAdmin1", "TestJazzAdmin1", false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Registers a handler that supplies the given credentials, logs out any current session, logs
	 * in again and checks the outcome against loginShouldFail.
	 */
	private void switchUsers(final String userId, final String password, boolean loginShouldFail) throws TeamRepositoryException {
		IContributor loggedIn = repo.loggedInContributor();

		// Do nothing if already the user to log in as
		if (loggedIn != null && loggedIn.getUserId().equals(userId))
			return;

		// The handler is registered again on every switch, so the next login call is challenged
		// with this userId and password.
		repo.registerLoginHandler(new ILoginHandler2() {
			public ILoginInfo2 challenge(ITeamRepository repository) {
				return new UsernameAndPasswordLoginInfo(userId, password) {
					@Override
					public boolean validateLoggedInUser(String name,
														String userid) {
						// Besides the normal check, a reported userid of exactly ADMIN is also
						// accepted as the logged-in user.
						if (super.validateLoggedInUser(name, userid))
							return true;
						return "ADMIN".equals(userid); //$NON-NLS-1$
					}
				};
			}
		});

		// Log out
		if (repo.loggedIn())
			repo.logout();

		// Log in
		boolean loginFailed = false;
		try {
			// Passing null lets the registered handler answer the challenge. Only an
			// AuthenticationException counts as a failed login; any other repository exception
			// propagates and ends the test.
			repo.login(null);
		} catch (AuthenticationException e1) {
			loginFailed = true;
		}

		// Both the exception and the logged-in state are checked, so a login that throws but still
		// leaves a session fails the test.
		if(loginShouldFail) {
			assertTrue("Login should not be allowed", loginFailed); //$NON-NLS-1$
			assertFalse(repo.loggedIn());
		} else {
			assertFalse("Login should have succeeded", loginFailed); //$NON-NLS-1$
			assertTrue(repo.loggedIn());
		}
	}

	/**
	 * Lets a test plug in its own checks after the login; an implementation that finds the
	 * contributor should delete it.
	 */
	interface IRegistrationAssertionBlock {
		void assertRegistrationWorkedAsExpected(String userId) throws TeamRepositoryException;
	}

	/*
	 * Returns true if there is a user in the database
	 */
	private boolean isUserInDatabase(String userId) throws TeamRepositoryException {
		try {
			// A successful fetch means the contributor exists; only ItemNotFoundException is read
			// as absence, and other failures propagate.
			repo.contributorManager().fetchContributorByUserId(userId, null);
			return true;
		} catch (ItemNotFoundException e) {
			return false;
		}
	}


	/**
	 * A missing contributor is not an error here, because the disabled-registration cases never
	 * create one.
	 */
	private void removeUserFromDatabase(String userId) throws TeamRepositoryException {
		IContributorHandle contrib = null;
		try {
			contrib = repo.contributorManager().fetchContributorByUserId(userId, null);
		} catch (ItemNotFoundException e) {
			// nothing to delete, contributor was not created
			return;
		}
		repo.contributorManager().deleteContributor(contrib, null);
	}

    /**
     * Group membership decides whether the registry user is an admin or an ordinary user; the
     * display name and email are fixed literals.
     */
    private void addExternalUser(String userId, String password, boolean adminUser) throws TeamRepositoryException {
        String[] groups;
        if(adminUser) {
        	groups = new String[] {"JazzAdmins"}; //$NON-NLS-1$
        } else {
        	groups = new String[] {"JazzUsers"}; //$NON-NLS-1$
        }
        repo.externalUserRegistryManager().addExternalUser(userId, password, "name", "email", groups, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

	private void removeExternalUser(String userId) throws TeamRepositoryException {
		// A failed login in the scenario leaves repo logged out, so admin access is restored
		// before the registry call.
		if(! repo.loggedIn()) {
			loginAsAdmin();
		}
		getExternalUserRegistryService().removeExternalUser(userId);
	}

	private IExternalUserRegistryService getExternalUserRegistryService() {
		return ((TeamRepository) repo).getExternalUserRegistryService();
	}

    /**
     * Picks a free port, points the server's notification settings at it together with the given
     * admin addresses, then starts a SimpleSmtpServer on that port in its own thread and returns
     * only once it reports started.
     */
    private SimpleSmtpServer startEmailServer(String emailUsers) throws Exception {
        // find a free port not in use.
        ServerSocket sSocket = new ServerSocket();
        int localPort;

        try {
        	// Binding to null takes an ephemeral local port; the socket is closed again so the
        	// mail server can bind the same port.
        	sSocket.bind(null);
        	localPort = sSocket.getLocalPort();
        } finally {
        	sSocket.close();
        }

        configClient.enableEmailNotifications(localPort);
        configClient.setSelfRegistrationAdminEmailAddresses(emailUsers);
        SimpleSmtpServer server = new SimpleSmtpServer(localPort);
        Thread serverThread = new Thread(server, "Mail server"); //$NON-NLS-1$
        // The wait runs in a loop while holding the server's monitor, so it ends only once
        // isStarted is true, even after a spurious wakeup.
        synchronized (server) {
            serverThread.start();
            while (!server.isStarted()) {
                server.wait();
            }

            return server;
        }
    }

}
