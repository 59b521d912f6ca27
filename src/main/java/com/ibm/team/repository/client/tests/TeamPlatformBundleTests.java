package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

import junit.framework.TestCase;

public class TeamPlatformBundleTests extends TestCase {

    /**
     * As we assume a bundle based environment in advance no startup or shutdown
     * of the TeamRepositoryService is necessary
     */
    public void testStartupAndShutdown() {
        // The service must be reachable without an explicit startup call.
        try {
            TeamPlatform.getTeamRepositoryService();
        } catch (Exception e) {
            fail("platform needs to be initialized first");
        }

        try {
            // A startup call on the already running platform is expected to throw.
            TeamPlatform.startup();
            fail("platform needs to be initialized first");
        } catch (Exception e) {
            // expected
        }

        ITeamRepositoryService trs = TeamPlatform.getTeamRepositoryService();
        assertNotNull(trs);
    }

}
