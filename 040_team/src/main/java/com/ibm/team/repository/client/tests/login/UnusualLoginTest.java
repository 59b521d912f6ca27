/*
 * Creates two users with unusual ids, one with non-ASCII characters and one containing a space,
 * and checks that each can log in. setUp, signed in as an admin, saves each user as a contributor
 * and registers it in the external user registry with the JazzUsers role. tearDown reverses both
 * steps for each user. Both methods log out in a finally block, so a failure part way through
 * still ends the admin session.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.tests.UserRegistryAccess;

/**
 * Tests that log in a user with unusual credentials
 */
@UserRegistryAccess
public class UnusualLoginTest extends AbstractClientTest {

	/**
	 * A random UUID value is appended to each base id in setUp, so every run creates fresh users
	 * that cannot collide with users left over from earlier runs.
	 */
	private static final String DBCS_BASE_USER_ID = "\u80fd\u641c"; //$NON-NLS-1$
	private static final String DBCS_EMAIL = "dbcs@example.org"; //$NON-NLS-1$
	private static final String SPACE_BASE_USER_ID = "sp ace"; //$NON-NLS-1$
	private static final String SPACE_EMAIL = "space@example.org"; //$NON-NLS-1$

	private String dbcsUserId;
	private String spaceUserId;

	public UnusualLoginTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		ITeamRepository repo = null;
		try {
			repo = Helper.login(false, "TestJazzAdmin1", "TestJazzAdmin1");

			// add DBCS user
			dbcsUserId = DBCS_BASE_USER_ID + UUID.generate().getUuidValue();
			createUser(repo, dbcsUserId, DBCS_EMAIL);
			// add user id with space
			spaceUserId = SPACE_BASE_USER_ID + UUID.generate().getUuidValue();
			createUser(repo, spaceUserId, SPACE_EMAIL);
		} finally {
			if (repo != null)
				repo.logout();
		}
	}

	private void createUser(ITeamRepository repo, String userId, String email)
			throws TeamRepositoryException {
		addUserToRepository(repo, userId, email);
		addUserToContainer(repo, userId, email);
	}

	private void addUserToRepository(ITeamRepository repo, String userId,
			String email) throws TeamRepositoryException {
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE
				.createItem();
		contributor.setName(userId);
		contributor.setEmailAddress(email);
		contributor.setUserId(userId);
		try {
			// A StaleDataException on save is swallowed, so the registry entry is still added
			// afterwards.
			repo.contributorManager().saveContributor(contributor, null);
		} catch (StaleDataException e) {
			// ignore
		}
	}

	private void addUserToContainer(ITeamRepository repo, String userId,
			String email) throws TeamRepositoryException {
		String[] roles = new String[] { "JazzUsers" };
		// Casts to the internal TeamRepository to reach the registry service. The id fills three
		// of the arguments, which matches the tests logging in with the id as password.
		IExternalUserRegistryService externalUserRegistryService = ((TeamRepository) repo)
				.getExternalUserRegistryService();
		externalUserRegistryService.addExternalUser(userId, userId, userId,
				email, roles);
	}

	public void testDbcsLogin() throws TeamRepositoryException {
		ITeamRepository repo = Helper.login(true, dbcsUserId, dbcsUserId);
		// A Java assert is checked only when assertions are enabled; the login itself throws if
		// authentication fails.
		assert repo.loggedIn();
		repo.logout();
	}

	public void testSpaceLogin() throws TeamRepositoryException {
		ITeamRepository repo = Helper.login(true, spaceUserId, spaceUserId);
		assert repo.loggedIn();
		repo.logout();
	}

	@Override
	protected void tearDown() throws Exception {
		// Each user is deleted as a contributor first, then removed from the registry.
		super.tearDown();
		ITeamRepository repo = null;
		try {
			repo = Helper.login(false, "TestJazzAdmin1", "TestJazzAdmin1");
			removeUser(repo, dbcsUserId);
			removeUser(repo, spaceUserId);
		} finally {
			if (repo != null)
				repo.logout();
		}
	}

	private void removeUser(ITeamRepository repo, String userId)
			throws TeamRepositoryException {
		archiveUser(repo, userId);
		removeUserFromContainer(repo, userId);
	}

	private void archiveUser(ITeamRepository repo, String userId)
			throws TeamRepositoryException {

		IContributor user = repo.contributorManager().fetchContributorByUserId(
				userId, null);
		// Deletion is done on a working copy of the fetched contributor, not on the fetched item
		// itself.
		user = (IContributor) user.getWorkingCopy();
		repo.contributorManager().deleteContributor(user, null);
	}

	private void removeUserFromContainer(ITeamRepository repo, String userId)
			throws TeamRepositoryException {
		IExternalUserRegistryService externalUserRegistryService = ((TeamRepository) repo)
				.getExternalUserRegistryService();
		externalUserRegistryService.removeExternalUser(userId);
	}
}
