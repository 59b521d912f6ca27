/*
 * Exercises the global configuration cache service through remote calls. Each test builds a
 * ContributionTree of component and configuration pairs, stores it with addGlobalConfigurations,
 * then checks what getLocalConfigurations or getContributionTree return. Every name is prefixed
 * with the running test's name, and tearDown deletes every cached global configuration, so each
 * test sees only what it adds itself. Most checks use containsAll, which proves the expected local
 * configurations are present but not that no others are returned.
 */
package com.ibm.team.repository.service.tests.globalconfigurationcache;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionPair;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionUriPair;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@Secure
public class GlobalConfigurationCacheServiceTests extends AbstractRemoteServiceTestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Runs after the base class teardown and deletes each id getGlobalConfigurations lists,
		// not only those this test added.
		IGlobalConfigurationCacheService gcService = getService(IGlobalConfigurationCacheService.class);
		for (String gcId : gcService.getGlobalConfigurations()) {
			gcService.deleteGlobalConfiguration(gcId);
		}
	}
	
	public GlobalConfigurationCacheServiceTests(String name) {
		super(name);
	}
	
	/**
	 * A lookup made before anything is stored must fail, and after the add, a lookup by the single
	 * component name must return both local configurations.
	 */
	public void testCreateConfiguration()
			throws TeamRepositoryException {
		final String GC_COMPONENT_NAME = getName() + "GCCompTestCache1";
		final String GC_CONFIGURATION_NAME = getName() + "GcConfTestCache1";
		final String CONF_COMPONENT_NAME = getName() + "Component";

		// The third argument is the etag, here "123"; the two children attach "conf1" and "conf2"
		// to the same component.
		ContributionTree tree = new ContributionTree(GC_COMPONENT_NAME, GC_CONFIGURATION_NAME, "123", false);
		tree.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf1"));
		tree.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf2"));

		List<String> expectedConfs = Arrays.asList(new String[] { "conf1", "conf2" });
		IGlobalConfigurationCacheService gcService = getService(IGlobalConfigurationCacheService.class);

		try {
			// The lookup uses the bare test name, which no tree here stores, so it must throw
			// ItemNotFoundException; if it returns, assertTrue(false) fails the test, and the
			// empty catch accepts the expected exception.
			gcService.getLocalConfigurations(getName(), new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true);
			assertTrue("ItemNotFound should have been thrown", false);
		} catch( ItemNotFoundException e ) {
		}
		gcService.addGlobalConfigurations(tree);
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true));
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true).containsAll(expectedConfs));
	}
	
	/**
	 * Stores two global configurations one after the other and checks that each can be read back,
	 * including after the second add.
	 */
	public void testRetrieveConfiguration()
			throws TeamRepositoryException {
		final String GC_COMPONENT_NAME1 = getName() + "GCCompTestCache1";
		final String GC_CONFIGURATION_NAME1 = getName() + "GcConfTestCache1";
		final String CONF_COMPONENT_NAME1 = getName() + "Component1";
		
		final String GC_COMPONENT_NAME2 = getName() + "GCCompTestCache2";
		final String GC_CONFIGURATION_NAME2 = getName() + "GcConfTestCache2";
		final String CONF_COMPONENT_NAME2 = getName() + "Component2";
		
		// This has the same value as CONF_COMPONENT_NAME2: for this test both are
		// "testRetrieveConfigurationComponent2". Both children of tree2 therefore belong to one
		// component, and a HashSet built from the two names holds a single entry.
		final String CONF_COMPONENT_NAME3 = getName() + "Component2";

		ContributionTree tree1 = new ContributionTree(GC_COMPONENT_NAME1, GC_CONFIGURATION_NAME1, "123", false);
		tree1.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME1, "conf1"));
		tree1.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME1, "conf2"));
		
		ContributionTree tree2 = new ContributionTree(GC_COMPONENT_NAME2, GC_CONFIGURATION_NAME2, "123", false);
		tree2.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME2, "conf11"));
		tree2.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME3, "conf22"));

		List<String> expectedConfs1 = Arrays.asList(new String[] { "conf1", "conf2" });
		List<String> expectedConfs2 = Arrays.asList(new String[] { "conf11", "conf22" });
		List<String> expectedConfs3 = Arrays.asList(new String[] { "conf22" });
		

		IGlobalConfigurationCacheService gcService = getService(IGlobalConfigurationCacheService.class);
		gcService.addGlobalConfigurations(tree1);
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME1, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME1 })), true));
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME1, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME1 })), true).containsAll(expectedConfs1));
		
		// Adding tree2 must not evict tree1, which the lookup of GC_CONFIGURATION_NAME1 two lines
		// below checks, though only for non-null.
		gcService.addGlobalConfigurations(tree2);
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME2, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME3, CONF_COMPONENT_NAME2 })), true));
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME2, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME3, CONF_COMPONENT_NAME2 })), true).containsAll(expectedConfs2));
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME1, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME1 })), true));
		// Querying by CONF_COMPONENT_NAME3 alone must include conf22; only that value is required.
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME2, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME3 })), true).containsAll(expectedConfs3));
	}
	
	/**
	 * Round-trips a nested tree through getContributionTree and checks each stored field:
	 * component and configuration URIs, etag, contribution version, overridden URIs, child counts
	 * and child order.
	 */
	public void testRetrieveConfigurationWithVersionAndOverridingContributions() throws TeamRepositoryException {
		final String GC1_COMPONENT_URI = getName() + "GC1_component";
		final String GC1_URI = getName() + "GC1";		
		final String GC2_COMPONENT_URI = getName() + "GC2_component";
		final String GC2_URI = getName() + "GC2";
		
		final String LC1_COMPONENT_URI = getName() + "LC1_component";
		final String LC1_URI = getName() + "LC1";
		final String LC2_URI = getName() + "LC2";

		// The five-argument form also sets the contribution version, which must read back as 2.
		ContributionTree tree = new ContributionTree(GC1_COMPONENT_URI, GC1_URI, "etag1", true, 2);
		// The three-argument pair stores LC2_URI as the overridden configuration URI of LC1_URI.
		// The two-argument pairs leave that value null, as the asserts below expect.
		tree.getChildren().add(new ContributionPair(LC1_COMPONENT_URI, LC1_URI, LC2_URI));
		ContributionPair gc2Node = new ContributionPair(GC2_COMPONENT_URI, GC2_URI);
		tree.getChildren().add(gc2Node);
		// gc2Node is the same object already placed in tree's children, so this child is part of
		// the tree stored at the next add. The resulting shape is GC1 -> [LC1 overriding LC2, GC2
		// -> [LC2]].
		gc2Node.getChildren().add(new ContributionPair(LC1_COMPONENT_URI, LC2_URI));
		
		IGlobalConfigurationCacheService gcCacheService = getService(IGlobalConfigurationCacheService.class);
		gcCacheService.addGlobalConfigurations(tree);
		
		IContributionTree retrievedTree = gcCacheService.getContributionTree(GC1_URI);
		assertEquals("retrievedTree.getComponentURI()", GC1_COMPONENT_URI, retrievedTree.getComponentURI());
		assertEquals("retrievedTree.getConfigurationURI()", GC1_URI, retrievedTree.getConfigurationURI());
		assertEquals("retrievedTree.getEtag()", "etag1", retrievedTree.getEtag());
		assertEquals("retrievedTree.getContributionVersion()", 2, retrievedTree.getContributionVersion());
		assertEquals("retrievedTree.getChildren().size()", 2, retrievedTree.getChildren().size());
		
		// Children must come back in insertion order: index 0 is the LC1 pair and index 1 is the
		// GC2 pair.
		IContributionUriPair retrievedLc1Node = (IContributionUriPair) retrievedTree.getChildren().get(0);
		assertEquals("retrievedLc1Node.getComponentURI()", LC1_COMPONENT_URI, retrievedLc1Node.getComponentURI());
		assertEquals("retrievedLc1Node.getConfigurationURI()", LC1_URI, retrievedLc1Node.getConfigurationURI());
		assertEquals("retrievedLc1Node.getOverriddenConfigurationURI()", LC2_URI, retrievedLc1Node.getOverriddenConfigurationURI());
		
		IContributionUriPair retrievedGc2Node = (IContributionUriPair) retrievedTree.getChildren().get(1);
		assertEquals("retrievedGc2Node.getComponentURI()", GC2_COMPONENT_URI, retrievedGc2Node.getComponentURI());
		assertEquals("retrievedGc2Node.getConfigurationURI()", GC2_URI, retrievedGc2Node.getConfigurationURI());
		assertEquals("retrievedGc2Node.getOverriddenConfigurationURI()", null, retrievedGc2Node.getOverriddenConfigurationURI());
		assertEquals("retrievedGc2Node.getChildren().size()", 1, retrievedGc2Node.getChildren().size());
		
		// LC2 is stored here as a plain pair under GC2 and has no override of its own, even though
		// it is also LC1's overridden value.
		IContributionUriPair retrievedLc2Node = (IContributionUriPair) retrievedGc2Node.getChildren().get(0);
		assertEquals("retrievedLc2Node.getComponentURI()", LC1_COMPONENT_URI, retrievedLc2Node.getComponentURI());
		assertEquals("retrievedLc2Node.getConfigurationURI()", LC2_URI, retrievedLc2Node.getConfigurationURI());
		assertEquals("retrievedLc2Node.getOverriddenConfigurationURI()", null, retrievedLc2Node.getOverriddenConfigurationURI());
	}

	/**
	 * Stores a tree, replaces it with updateCachedGlobalConfiguration under the same configuration
	 * name, and checks the local configurations before and after.
	 */
	public void testUpdateConfiguration()
			throws TeamRepositoryException {
		final String GC_COMPONENT_NAME = getName() + "GCCompTestCache";
		final String GC_CONFIGURATION_NAME = getName() + "GcConfTestCache";
		final String CONF_COMPONENT_NAME = getName() + "Component";

		ContributionTree tree = new ContributionTree(GC_COMPONENT_NAME, GC_CONFIGURATION_NAME, "123", false);
		tree.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf1"));
		tree.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf2"));
		
		// The replacement keeps conf2, nests conf4 under it, adds conf3 and leaves out conf1,
		// giving the shape conf2 -> [conf4], conf3.
		ContributionTree treeUpdated = new ContributionTree(GC_COMPONENT_NAME, GC_CONFIGURATION_NAME, "123", false);
		ContributionPair pair =new ContributionPair(CONF_COMPONENT_NAME, "conf2");
		pair.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf4"));
		treeUpdated.getChildren().add(pair);
		treeUpdated.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf3"));

		List<String> lcs = Arrays.asList(new String[] { "conf1", "conf2" });
		List<String> updatedlcs = Arrays.asList(new String[] { "conf2", "conf4","conf3" });
		List<String> firstUpdatedlcs = Arrays.asList(new String[] { "conf2" });
		
		IGlobalConfigurationCacheService gcService = getService(IGlobalConfigurationCacheService.class);
		gcService.addGlobalConfigurations(tree);
		
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true));
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true).containsAll(lcs));
				
		gcService.updateCachedGlobalConfiguration(treeUpdated);
		
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true));
		// With true as the third argument, the result after the update must include the nested
		// conf4 as well as conf2 and conf3.
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true).containsAll(updatedlcs));
		// With false, only conf2 is required, so this check does not show whether conf4 or conf3
		// are left out.
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), false).containsAll(firstUpdatedlcs));
	}
	


	/**
	 * Stores a tree, confirms it can be read back, deletes it by its configuration name, and then
	 * expects a lookup to fail.
	 */
	public void testDeleteConfiguration()
			throws TeamRepositoryException {
		final String GC_COMPONENT_NAME = getName() + "GCCompTestCache1";
		final String GC_CONFIGURATION_NAME = getName() + "GcConfTestCache1";
		final String CONF_COMPONENT_NAME = getName() + "Component";

		ContributionTree tree = new ContributionTree(GC_COMPONENT_NAME, GC_CONFIGURATION_NAME, "123", false);
		tree.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf1"));
		tree.getChildren().add(new ContributionPair(CONF_COMPONENT_NAME, "conf2"));
		
		List<String> expectedConfs = Arrays.asList(new String[] { "conf1", "conf2" });
		IGlobalConfigurationCacheService gcService = getService(IGlobalConfigurationCacheService.class);
		gcService.addGlobalConfigurations(tree);
		assertNotNull(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true));
		assertTrue(gcService.getLocalConfigurations(GC_CONFIGURATION_NAME, new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true).containsAll(expectedConfs));
		gcService.deleteGlobalConfiguration(GC_CONFIGURATION_NAME);
		
		try {
			// The id looked up here is getName() + "TestCache1", not GC_CONFIGURATION_NAME. The
			// call must throw ItemNotFoundException; if it returns, assertTrue(false) fails the
			// test.
			gcService.getLocalConfigurations(getName() + "TestCache1", new HashSet<String>(Arrays.asList(new String[] { CONF_COMPONENT_NAME })), true);
			assertTrue("ItemNotFound should have been thrown", false);
		} catch( ItemNotFoundException e ) {
		}
	}

}
