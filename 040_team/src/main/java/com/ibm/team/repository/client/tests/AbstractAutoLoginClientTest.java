package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

/**
 * @see AbstractClientTest
 */
public class AbstractAutoLoginClientTest extends AbstractClientTest {

    /**
     * The team repository instance
     */
    protected ITeamRepository repo;

    /**
     * Indicates that the client is allowed to perform a database reset.
     * The default is true.
     */
    protected boolean okToResetDb = true;

    public AbstractAutoLoginClientTest(String name) {
        super(name);

    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Startup must come before login; it is skipped if an earlier test already started the
        // platform.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }
        this.repo = login();

    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // The base class tears down first, and only then is the session closed and checked to be
        // logged out.
        this.repo.logout();
        assertFalse(repo.loggedIn());
        this.repo = null;
    }

}
