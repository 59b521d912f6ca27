package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.client.tests.internal.AbstractCrossRepositoryClientTest;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Test suite that executes all individual project move tests
 */
public class AllIndividualProjectMoveClientTests {
    /**
     * ProjectMove friends test.  It is added to the suite before the
     * individual project move tests, which need the friend configuration.
     */
    public static class ProjectMoveFriendTest extends AbstractCrossRepositoryClientTest {
        public void testFriends() throws Exception {
            // Each client points at the other server, so the source registers the target as a
            // friend and the target then accepts the key.
            OAuthClient sourceClient = new OAuthClient(getSourceServer(), getTargetServer().getRepositoryURL());
            OAuthClient targetClient = new OAuthClient(getTargetServer(), getSourceServer().getRepositoryURL());
            
            /** 
             * Using a default title/consumer secret for friend initialization.
             * Any existing friend configuration to the target is removed first, so that
             * this friendship can be initialized in its entirety.
             */
            sourceClient.clearFriendsConfiguration();
            String provisionalKey;
            provisionalKey = sourceClient.configureFriend("Project Move Target", "secret", true);
            targetClient.acceptProvisionalKey(provisionalKey, "Project Move Source", true);
        }
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(AllIndividualProjectMoveClientTests.class.getName());
        // Added before the individual move tests because a TestSuite runs its tests in the order
        // they were added, and those tests rely on the friendship set up here.
        suite.addTestSuite(ProjectMoveFriendTest.class);
        
        IConfigurationElement [] configs = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.repository.tests.service", "individualProjectMoveTests");
        for(IConfigurationElement config : configs){
            IConfigurationElement [] srv = config.getChildren("extensionService");
            // Each contribution must have exactly one extensionService child; any other count
            // aborts building the whole suite, not just that entry.
            if(srv.length != 1){
                throw new RuntimeException("Misconfigured config element");
            }
            
            String type = srv[0].getAttribute("implementationClass");
            suite.addTest(new IndividualProjectMoveClientTest(type));
        }
        
       
        return suite;
    }

}
