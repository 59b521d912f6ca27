/*
 * Shuts the platform down, checks that isStarted turns false, and checks that asking for the
 * repository service then throws. It expects the platform to be running already, as it is after
 * the suite's startup test.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.TeamPlatform;

import junit.framework.TestCase;

public class TeamPlatformPlainJavaShutdownTest extends TestCase {

    public void testShutdown() {
        assertTrue(TeamPlatform.isStarted());
        TeamPlatform.shutdown();
        assertFalse(TeamPlatform.isStarted());
        try {
            TeamPlatform.getTeamRepositoryService();
            fail("platform needs to be initialized first");
        } catch (Exception e) {
            // expected
        } 
    }
    
}
