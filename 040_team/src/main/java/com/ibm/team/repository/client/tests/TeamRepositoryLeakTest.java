/*
 * Connects to the server thirty times in a row, each time creating an unmanaged repository,
 * logging in as ADMIN through a registered handler, and logging out again.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;

import java.text.MessageFormat;

public class TeamRepositoryLeakTest extends AbstractClientTest {

    public TeamRepositoryLeakTest(String name) {
        super(name);
    }

    public void testRepoConnections() throws Exception {
        final int numConnections = 30;
        // The counter is declared outside the loop so the catch block can report which pass
        // failed; counting starts at 0, so a failure on the sixth pass reports 5.
        int i = 0;
        for(; i < numConnections; i++) {
            try {
                ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().
                        getUnmanagedRepository(Helper.getServerUri(true));

                teamRepository.registerLoginHandler(new ITeamRepository.ILoginHandler() {

                    public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repo) {
                        return new ILoginHandler.ILoginInfo() {
                            public String getUserId() {
                                return "ADMIN";
                            }

                            public String getPassword() {
                                return "ADMIN";
                            }
                        };
                    }
                });

                // just in case it was already cached
                if( !teamRepository.loggedIn()) {
                    teamRepository.login(null);
                }
                System.out.println("Test" + i);
                teamRepository.logout();
            } catch(Throwable t) {
                throw new RuntimeException(MessageFormat.format("Failed to log into the repository on the {0} iteration", i), t);
            }
        }
    }
}
