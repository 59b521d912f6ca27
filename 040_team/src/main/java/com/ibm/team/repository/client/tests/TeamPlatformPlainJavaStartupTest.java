/*
 * Checks startup of TeamPlatform in a plain Java setting. Before startup, asking for the
 * repository service must throw; after startup, isStarted is true and the service is non-null. The
 * login test asks for the service without starting the platform itself, so it relies on startup
 * having happened earlier in the run. It points an unmanaged repository at a host that cannot be
 * reached and checks that a failed login changes only the error state.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import junit.framework.TestCase;

public class TeamPlatformPlainJavaStartupTest extends TestCase {

    public void testStartup() {
        assertFalse(TeamPlatform.isStarted());
        
        try {
            TeamPlatform.getTeamRepositoryService();
            fail("platform needs to be initialized first");
        } catch (Exception e) {
            // expected
        }
		
		TeamPlatform.startup();

		assertTrue(TeamPlatform.isStarted());
        
        ITeamRepositoryService trs = TeamPlatform.getTeamRepositoryService();
        assertNotNull(trs);
    }

    /**
     * Test basic ITeamRepository functionality is available.
     */
    public void testBasicLogin() {

        // Underscores are removed from the generated value because they are not allowed in host
        // names; the result is a name that no real host will match.
        String uniqueUnusedHostname = UUID.generate().getUuidValue().replace("_", "");

        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(String.format("http://%s:9999/team", uniqueUnusedHostname));

        assertTrue( ! repo.loggedIn() );

        // The handler supplies Helper's credentials when challenged, but login still fails because
        // the host cannot be reached.
        repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
                public ITeamRepository.ILoginHandler.ILoginInfo challenge(final ITeamRepository repository) {
                    return new ITeamRepository.ILoginHandler.ILoginInfo() {
                        public String getUserId() {
                            return Helper.getUserId();
                        }
                        public String getPassword() {
                            return Helper.getPassword();
                        }
                    };
                }
            });

        // Before login the error state is 0 and the state is 3; after the failed login only the
        // error state changes, to 1.
        assertEquals(repo.getErrorState(), 0);
        assertEquals(repo.getState(), 3);
        try {
            repo.login(null);
            fail();
        } catch (TeamRepositoryException e) {
            // expected, the host cannot be reached
        }
        assertEquals(repo.getErrorState(), 1);
        assertEquals(repo.getState(), 3);
    }

}
