/*
 * Checks logins and roles on a repository run without security. The test expects ordinary test
 * users to hold JazzAdmins, an unknown user id to be refused, and GUEST to lack admin roles.
 * switchUsers uses the user id as password and skips the login when that id is already signed in.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;

/**
 * Logs in various users without security and checks their permissions.
 */
public class UnsecureLoginTest extends AbstractAutoLoginClientTest {

	public UnsecureLoginTest(String name) {
		super(name);
	}

	public void switchUsers(String userId) throws TeamRepositoryException {
		switchUsers(userId, userId);
	}

	public void switchUsers(final String userId, final String password)
			throws TeamRepositoryException {

		IContributor loggedIn = repo.loggedInContributor();
		// Comparison is by user id only, so a different password for the current user triggers no
		// new login.
		if (loggedIn != null && loggedIn.getUserId().equals(userId)) {
			return;
		}

		repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ILoginInfo challenge(ITeamRepository repository) {
				return new ITeamRepository.ILoginHandler.ILoginInfo() {
					public String getUserId() {
						return userId;
					}

					public String getPassword() {
						return password;
					}
				};
			}
		});
		if (repo.loggedIn()) {
			repo.logout();
		}
		repo.login(null);
		assertTrue(repo.loggedIn());
		assertTrue(repo.loggedInContributor().getUserId().equals(userId));
	}

	public void testUnsecureLoginAndPermissions() throws TeamRepositoryException {
		// these users have the JazzAdmins role
		switchUsers("TestJazzUser1");
		assertPermission("JazzAdmins");

		// The guest test user is also expected to hold JazzAdmins.
		switchUsers("TestJazzGuest1");
		assertPermission("JazzAdmins");

		// an unknown user must not fall back to GUEST
		try {
			// The login must fail with LoginFailureException instead of signing in as GUEST.
			switchUsers("unknown");
			fail("client should never failover to GUEST");
		} catch (LoginFailureException e) {
			// OK
		}

		// GUEST has no admin roles
		switchUsers("GUEST");
		// Checks the contributor name, not just the id, to confirm the session really belongs to
		// GUEST.
		assertTrue(repo.loggedInContributor().getName().equals("GUEST"));
		try {
			assertPermission("JazzAdmins");
			fail("GUEST account should not have JazzAdmins");
		} catch (PermissionDeniedException e) {
		}
	}

	private void assertPermission(String roleName)
			throws PermissionDeniedException {
		IPermissionService svc = (IPermissionService) ((IClientLibraryContext) repo)
				.getServiceInterface(IPermissionService.class);
		svc.assertPermission(roleName);
	}
}
