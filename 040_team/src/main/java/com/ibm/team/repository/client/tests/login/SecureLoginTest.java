/*
 * Logs users in and out against a secured repository and checks what each may do. switchUsers
 * replaces the login handler, logs out any current session and logs in again, so every test step
 * runs under a known identity. Role checks go through the permission service, and a denial
 * surfaces as PermissionDeniedException. User-registry changes go through the external user
 * registry service, and failed logins surface as AuthenticationException.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.ClientModifiedProperty;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.UserRegistryAccess;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.transport.client.AuthenticationException;

/**
 * Tests that log in a user (ensuring exact-case for usernames) and check
 * permissions
 */
@Secure
@UserRegistryAccess
public class SecureLoginTest extends AbstractAutoLoginClientTest {

	public SecureLoginTest(String name) {
		super(name);
	}

	public void switchUsers(String userId) throws TeamRepositoryException {
		switchUsers(userId, userId);
	}

	/**
	 * Only the user id is compared, so asking for the current user with a different password
	 * returns at once without re-authenticating, which is why testChangePassword logs out before
	 * such calls.
	 */
	public void switchUsers(final String userId, final String password)
			throws TeamRepositoryException {
		IContributor loggedIn = repo.loggedInContributor();
		if (loggedIn != null && loggedIn.getUserId().equals(userId)) {
			return;
		}
		// The handler answers the login challenge with the captured id and password;
		// repo.login(null) below relies on it.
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
		// Logging out first makes the next login start a new session for the requested user rather
		// than reuse the old one.
		if (repo.loggedIn()) {
			repo.logout();
		}
		repo.login(null);
		assertTrue(repo.loggedIn());
		// String.equals is case-sensitive, so a server that returns the id in another case fails
		// here.
		assertTrue(repo.loggedInContributor().getUserId().equals(userId));
	}

	/**
	 * TestJazzUser1 must hold JazzUsers but not JazzAdmins, while TestJazzAdmin1 must hold both.
	 */
	public void testSwitchUsers() throws Exception {
		String user1 = "TestJazzUser1";
		String user2 = "TestJazzAdmin1";
		switchUsers(user1);
		assertPermission("JazzUsers");
		try {
			assertPermission("JazzAdmins");
			fail("Should not have JazzAdmins");
		} catch (PermissionDeniedException e) {
			// expected
		}
		switchUsers(user2);
		assertPermission("JazzUsers");
		assertPermission("JazzAdmins");
	}

	@TestRunMode(mode=TestMode.JTS)
	public void testModifyAdminOrGuest() throws Exception {
		// Each of the four registry calls below must throw a TeamRepositoryException, first while
		// logged in as ADMIN and then as GUEST, with the id doubling as password.
		IExternalUserRegistryService service = (IExternalUserRegistryService) ((IClientLibraryContext) repo)
				.getServiceInterface(IExternalUserRegistryService.class);
		switchUsers("ADMIN");

		// Check we can't modify the ADMIN user
		try {
			service.removeFromGroup("ADMIN", "JazzAdmins");
			fail("should not be allowed to change admin user");
		} catch (TeamRepositoryException e) {
			// expected
		}
		try {
			service.addToGroup("ADMIN", "JazzGuests");
			fail("should not be allowed to change admin user");
		} catch (TeamRepositoryException e) {
			// expected
		}
		try {
			service.updateExternalUser("ADMIN", "ADMIN", "ADMIN",
					new String[] { "JazzGuests" });
			fail("should not be allowed to change admin user");
		} catch (TeamRepositoryException e) {
			// expected
		}
		try {
			service.removeExternalUser("ADMIN");
			fail("should not be allowed to change admin user");
		} catch (TeamRepositoryException e) {
			// expected
		}

		switchUsers("GUEST");

		// Check we can't modify the GUEST user
		try {
			service.removeFromGroup("GUEST", "JazzGuests");
			fail("should not be allowed to change GUEST user");
		} catch (TeamRepositoryException e) {
			// expected
		}
		try {
			service.addToGroup("GUEST", "JazzAdmins");
			fail("should not be allowed to change GUEST user");
		} catch (TeamRepositoryException e) {
			// expected
		}
		try {
			service.updateExternalUser("GUEST", "GUEST", "GUEST",
					new String[] { "JazzGuests" });
			fail("should not be allowed to change GUEST user");
		} catch (TeamRepositoryException e) {
			// expected
		}
		try {
			service.removeExternalUser("GUEST");
			fail("should not be allowed to change GUEST user");
		} catch (TeamRepositoryException e) {
			// expected
		}
	}

	@TestRunMode(mode=TestMode.JTS)
	public void testChangePassword() throws Exception {
		String user1 = "TestJazzUser1";
		String user2 = "TestJazzAdmin1";
		IExternalUserRegistryService service = (IExternalUserRegistryService) ((IClientLibraryContext) repo)
				.getServiceInterface(IExternalUserRegistryService.class);
		switchUsers(user1);
		// Logged in as user1, changing user2's password is refused.
		try {
			service.changePassword(user2, "TestJazzUser2", "foobar");
			fail("Should not be allowed to change another user's password");
		} catch (PermissionDeniedException e) {
			// expected
		}
		// Changing one's own password with a wrong old password is also refused.
		try {
			service.changePassword(user1, "old", "foobar");
			fail("Should fail with incorrect password");
		} catch (PermissionDeniedException e) {
			// expected
		}
		// Even the admin user, given user1's correct current password, may not change it.
		switchUsers(user2);
		try {
			service.changePassword(user1, user1, "foobar");
			fail("Should not be allowed to change another user's password");
		} catch (PermissionDeniedException e) {
			// expected
		}

		switchUsers(user1);
		service.changePassword(user1, user1, "foobar");
		// Logging out makes the next switchUsers call re-authenticate instead of returning early
		// for the same id.
		repo.logout();

		try {
			switchUsers(user1, user1);
			fail("Should not be allowed to login with old password");
		} catch (AuthenticationException e) {
			// expected
		}

		switchUsers(user1, "foobar");
		// Restores the password to the user id so later logins with the default password still
		// work, and the final switchUsers confirms it.
		service.changePassword(user1, "foobar", user1);
		repo.logout();

		switchUsers(user1);
	}

	/**
	 * Throws PermissionDeniedException when the logged-in user lacks the role; returning normally
	 * means the role is held.
	 */
	private void assertPermission(String roleName)
			throws PermissionDeniedException {
		IPermissionService svc = (IPermissionService) ((IClientLibraryContext) repo)
				.getServiceInterface(IPermissionService.class);
		svc.assertPermission(roleName);
	}

	public void testLoginbWrongPassword() throws TeamRepositoryException {
		try {
			Helper.login(true, false, "TestJazzUser1", "wrong-password");
			fail("The login should have failed with a bad password");
		} catch (AuthenticationException e) {
			// The exception is expected
		} catch (TeamRepositoryException e) {
			throw e;
		}
	}

	public void testLoginUnregisteredUser() throws TeamRepositoryException {
		try {
			Helper.login(true, false, "TestJazzNeverRegisteredUser",
					"TestJazzNeverRegisteredUser");
			fail("The login should have failed because the user is not in the database");
		} catch (AuthenticationException e) {
			// The exception is expected, unless it carries the CRJAZ0124E code
			if (e.getMessage().indexOf("CRJAZ0124E") >= 0) {
				throw e;
			}
		}
	}

	/**
	 * The annotation names the self-registration property with value true; under that setting a
	 * login by a user not yet known is expected to succeed.
	 */
	@ClientModifiedProperty(serviceImplementationName = "com.ibm.team.repository.service.internal.ServletConfigurationService", propertyName = "ws.allow.self.registration", propertyValue = "true")
	public void testSelfRegisteredUser() throws TeamRepositoryException {
		Helper.login(true, false, "TestJazzSelfRegisterUser",
				"TestJazzSelfRegisterUser");
		// Removes the contributor created by the login so the next run starts without it.
		deleteContributor("TestJazzSelfRegisterUser");
	}

	/**
	 * Delete a contributor if it exists
	 * 
	 * @param userId
	 *            the user id
	 * @throws TeamRepositoryException
	 */
	private void deleteContributor(String userId) throws TeamRepositoryException {
		IContributorService contribService = (IContributorService) ((IClientLibraryContext) repo)
				.getServiceInterface(IContributorService.class);
		IContributorHandle contributorHandle = contribService
				.fetchContributorByUserId(userId);
		// A null handle means no contributor has that id, so nothing is deleted.
		if (contributorHandle !=null) {
			contribService.deleteContributor(contributorHandle);
		}
	}
}
