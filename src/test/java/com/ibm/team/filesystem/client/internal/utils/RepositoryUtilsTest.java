package com.ibm.team.filesystem.client.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RepositoryUtilsTest {

    private static final String KEPT = "https://example.org/kept"; //$NON-NLS-1$

    private static final String UNKNOWN = "https://example.org/unknown"; //$NON-NLS-1$

    @Before
    public void setUp() {
        TeamPlatform.startup();
    }

    @After
    public void tearDown() {
        TeamPlatform.shutdown();
    }

    /**
     * Stored settings (active workspaces, flow nodes) name their repository by URI and id; with
     * flag 4 only a repository the client already keeps is taken, and an unknown one is skipped.
     */
    @Test
    public void onlyKeptRepositoriesAreFoundWithFlagFour() {
        ITeamRepository kept = RepositoryUtils.getTeamRepository(KEPT);
        assertSame(kept, RepositoryUtils.getTeamRepository(KEPT, 4));
        assertSame(kept, RepositoryUtils.getTeamRepository(KEPT, 4, UUID.generate()));
        assertNull(RepositoryUtils.getTeamRepository(UNKNOWN, 4, UUID.generate()));
        assertNull(RepositoryUtils.getTeamRepository(UNKNOWN, 4));
    }

    @Test
    public void flagZeroMakesTheRepositoryOfAnUnknownUri() {
        ITeamRepository made = RepositoryUtils.getTeamRepository(UNKNOWN, 0, UUID.generate());
        assertNotNull(made);
        assertEquals(UNKNOWN + "/", made.getRepositoryURI()); //$NON-NLS-1$
        assertSame(made, RepositoryUtils.getTeamRepository(UNKNOWN, 4));
    }

    @Test
    public void anUnknownIdFindsNothing() {
        RepositoryUtils.getTeamRepository(KEPT);
        assertNull(RepositoryUtils.getTeamRepositoryById(UUID.generate()));
    }

    @Test
    public void aRepositoryNotLoggedInHasNoContributor() {
        ITeamRepository kept = RepositoryUtils.getTeamRepository(KEPT);
        assertFalse(RepositoryUtils.isRepositoryLoggedIn(kept));
        assertFalse(RepositoryUtils.isRepositoryLoggedIn(null));
        try {
            RepositoryUtils.getLoggedInContributor(kept);
            fail();
        } catch (NotLoggedInException expected) {
            // the caller leaves the action disabled
        }
    }
}
