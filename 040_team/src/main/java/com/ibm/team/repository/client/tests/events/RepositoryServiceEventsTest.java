/*
 * Checks that the team repository service tells its listeners when a repository is added and
 * removed. The listener keeps the last added repository in a field. On removal it asserts that the
 * removed repository matches that field, then clears it. The test adds and removes the repository
 * for the test server URI, waiting for the service to go idle before reading the field each time.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.AbstractClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;

/**
 * Test case for repository service events.
 */
public class RepositoryServiceEventsTest extends AbstractClientTest {
    /**
     * Written only by the listener; null means no repository is currently recorded as added.
     */
    private ITeamRepository repository = null;

    private ITeamRepositoryService.IRepositoryServiceListener repositoryServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
        public void addedRepository(ITeamRepository repo) {
            repository = repo;
        }

        public void removedRepository(ITeamRepository repositiory) {
            RepositoryServiceEventsTest.assertEquals(repository, repositiory);
            repository = null;
        }
    };

    public RepositoryServiceEventsTest(String name) {
        super(name);
    }

    public void testRepositoryServiceEvents() throws Exception {
        // in case not already removed
        TeamPlatform.getTeamRepositoryService().removeTeamRepository(
                TeamPlatform.getTeamRepositoryService()
                        .getTeamRepository(Helper.getServerUri()));

        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(
                repositoryServiceListener);

        try {
            ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(Helper.getServerUri());
            TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
            EventsTest.waitFor(TeamPlatform.getTeamRepositoryService());
            assertNotNull(repository);
            assertEquals(repository, repo);
            TeamPlatform.getTeamRepositoryService().removeTeamRepository(repo);
            EventsTest.waitFor(TeamPlatform.getTeamRepositoryService());
            assertEquals(repository, null);
       } finally {
            // Unregistering in finally keeps this listener from seeing repository changes made by
            // later tests.
            TeamPlatform.getTeamRepositoryService()
                    .removeRepositoryServiceListener(repositoryServiceListener);
        }
    }
}
