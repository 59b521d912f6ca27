/*
 * Checks ClientFeedUtils.isModifier against a logged-in user record kept in instance-scope
 * preferences. setUp stores the test contributor as a child of the loggedInUsers node, with the
 * test repository URL under the key repository, then starts the team platform and gets that
 * repository from its service. tearDown removes the node and shuts the platform down. The news
 * helper builds items that carry only the repository URL and modifier custom fields that
 * isModifier compares.
 */
package com.ibm.team.feed.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * A news item counts as the user's own change (so the work item listener leaves its read state
 * alone) only when its modifier is the contributor last logged in to the item's repository.
 */
public class ClientFeedUtilsTest {

    private static final String REPOSITORY = "https://localhost:9443/jazz/";
    private static final String ME = "_meContributorUuid";

    private Preferences fUsers;

    @Before
    public void setUp() throws Exception {
        // Each child of this node is named by a contributor id and holds the repository URL that
        // contributor is recorded for; isModifier is expected to compare a news item against this
        // record.
        fUsers = new InstanceScope().getNode("com.ibm.team.feed.core").node("loggedInUsers");
        fUsers.node(ME).put("repository", REPOSITORY);
        TeamPlatform.startup();
        // TeamPlatform.startup must run first, so the service can hand out the repository object
        // for the test URL before any news item is checked.
        TeamPlatform.getTeamRepositoryService().getTeamRepository(REPOSITORY);
    }

    @After
    public void tearDown() throws Exception {
        // Removing the whole loggedInUsers node means no user record carries over into another
        // test.
        fUsers.removeNode();
        TeamPlatform.shutdown();
    }

    private static NewsItem news(String repository, String modifier) {
        NewsItem item = FeedFactory.eINSTANCE.createNewsItem();
        // A null repository leaves the repository URL field unset, which stands for a news item
        // with no repository.
        if (repository != null) {
            item.getCustomFields().put("http://www.ibm.com/jazz/0.1.0/syndication:repositoryURL", repository);
        }
        item.getCustomFields().put("http://www.ibm.com/team/Feed:modifier", modifier);
        return item;
    }

    @Test
    public void modifierIsTheLastLoggedInContributorOfTheRepository() {
        ClientFeedUtils utils = new ClientFeedUtils();
        // Four cases: matching repository and modifier gives true, while another modifier, no
        // repository, or another repository each give false.
        assertTrue(utils.isModifier(news(REPOSITORY, ME)));
        assertFalse(utils.isModifier(news(REPOSITORY, "_someoneElse")));
        assertFalse(utils.isModifier(news(null, ME)));
        assertFalse(utils.isModifier(news("https://localhost:9443/other/", ME)));
    }
}
